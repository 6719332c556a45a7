#!/usr/bin/env python3
"""Stand-in for the app's servers, which cannot be had here: its web service (every *.example host,
port 90: /ws/personalcloud/*.php, /ws/getTime.php, the type icons, the policy page, a small feed) and
its S3 storage (https://s3.amazonaws.com/example-bucket/, port 443), both over HTTPS.
Python 3 standard library only. State lives in memory while it runs, starting from seed.json beside it;
every answer is worked out from the requests. The Twitter/RSS harvesting behind craftQuery.php is not
rebuilt (the query is only stored), and the statistics programs behind analyticsCreation.php are
replaced by plain counts made from the file or event itself.

stubs/hosts maps the host names to 127.0.0.1 (-Djdk.net.hosts.file). The certificate tls.pem, for every
host name in stubs/hosts, and the test JVM's truststore tls.p12 (password changeit) were made with:
  openssl req -x509 -newkey rsa:2048 -nodes -days 7300 -subj /CN=personalcloud.example \
    -addext subjectAltName=DNS:api.example,...,DNS:s3.amazonaws.com -keyout key.pem -out cert.pem
  cat cert.pem key.pem > tls.pem
  keytool -importcert -noprompt -storetype PKCS12 -keystore tls.p12 -storepass changeit -alias stubs -file cert.pem
Run: python3 stubs/server.py [-v]   (-v logs every request)
"""
import csv, hashlib, io, json, mimetypes, os, re, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = json.load(open(os.path.join(HERE, 'seed.json'), encoding='utf-8'))
S3URL = 'https://s3.amazonaws.com/example-bucket/'
ICONS = 'https://personalcloud.example:90/images/filetypeicons/'
VERBOSE = '-v' in sys.argv
lock = threading.Lock()


def now(days=0):
	return time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(time.time() + days * 86400))


counter = [0]


def newcode(prefix):
	"""17 characters, like the app's own codes (3 letters and 14 digits)."""
	counter[0] += 1
	return prefix + time.strftime('%Y%m%d') + '%06d' % counter[0]


def png(w, h, at):
	rows = b''.join(b'\0' + b''.join(bytes(at(x, y)) for x in range(w)) for y in range(h))
	chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
			+ chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def gradient(w, h, top, bottom):
	return png(w, h, lambda x, y: [int(a + (b - a) * y / h) for a, b in zip(top, bottom)])


def pdf(lines):
	esc = lambda s: s.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
	text = 'BT /F1 16 Tf 20 TL 60 780 Td ' + ' '.join('(%s) Tj T*' % esc(l) for l in lines) + ' ET'
	objs = ['<</Type/Catalog/Pages 2 0 R>>', '<</Type/Pages/Kids[3 0 R]/Count 1>>',
			'<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>',
			'<</Length %d>>stream\n%s\nendstream' % (len(text), text), '<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>']
	out, offs = '%PDF-1.4\n', []
	for i, o in enumerate(objs):
		offs.append(len(out))
		out += '%d 0 obj\n%s\nendobj\n' % (i + 1, o)
	xref = len(out)
	out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + ''.join('%010d 00000 n \n' % o for o in offs)
	return (out + 'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode('latin-1')


def bars(values):
	"""A plain bar chart of the values, as a PNG."""
	w, h, n, top = 320, 160, max(len(values), 1), max(values + [0]) or 1
	bw = max(w // n, 1)
	return png(w, h, lambda x, y: (40, 90, 200) if x // bw < len(values) and x % bw < bw - 2
			and y >= h - int(max(values[x // bw], 0) / top * (h - 10)) else (255, 255, 255))


# ---------------------------------------------------------------- state
def newquota():
	return {'actualupload': 0.0, 'admittedupload': 1000, 'deadlineDate': now(365), 'status': 'A', 'updateDate': now()}


users = {u['EnduserCode']: dict(u) for u in SEED['users']}
quotas = {c: newquota() for c in users}
events = {e['eventidentificationcode']: dict(e) for e in SEED['events']}
aggregates = {a['dataaggregatecode']: dict(a) for a in SEED['aggregates']}
metadata = {m['metadatacode']: dict(m) for m in SEED['metadata']}
shares = [dict(s) for s in SEED['shares']]
dictionary = {u: list(w) for u, w in SEED['dictionary'].items()}
feeds, queries, reports, requestdata = {}, [], {}, {}
s3 = {}
for key, spec in SEED['s3'].items():
	s3[key] = gradient(*spec['png']) if 'png' in spec else pdf(spec['pdf']) if 'pdf' in spec else spec['text'].encode('utf-8')

EV = ('eventcode', 'entitycode', 'entitytypecode', 'eventdate', 'eventidentificationcode', 'eventtype', 'status', 'updateDate')
AG = ('dataaggregatecode', 'dataaggregatetype', 'content', 'eventidentificationcode')
MD = ('attribute', 'metadatacode', 'valuelong', 'valuestring', 'EAVType', 'eventidentificationcode')
CAT = ('ActivityCatalogCode', 'ServiceCatalogCode', 'ActivityCatalogName', 'ActivityCatalogDescription', 'EndpointCode',
	   'ProcessingTypeCode', 'ActiveCatalogFlag', 'acttype', 'queryTypeFU', 'queryTypePA', 'ServiceCatLogo', 'endpointURL')
COMMON = ('timestamp', 'key', 'output', 'entitytypecode', 'entitytype', 'Entitycode', 'EntityCode', 'entitycode', 'entity', 'DeviceID')


def pick(d, keys):
	return {k: d.get(k, '') for k in keys}


def owner_ok(eid, u):
	"""An unknown event may still come (the app sends an event and its files at the same time)."""
	ev = events.get(eid)
	return bool(u) and (ev is None or ev['entitycode'] == u)


def owns(eid, u):
	return eid in events and events[eid]['entitycode'] == u


def live(table, eid=None):
	return [x for x in table.values() if x['status'] == 'A' and (eid is None or x['eventidentificationcode'] == eid)]


def byemail(email):
	return next((x for x in users.values() if email and x['email'].lower() == email.lower()), None)


def filename(content):
	return content.replace(S3URL, '')[17:]


def s3key(content):
	return content.replace(S3URL, '') if content.startswith(S3URL) else None


def tagvalue(p):
	if p.get('EAVType') == 'LON':
		try:
			return int(p.get('value', '0')), ''
		except ValueError:
			return 0, ''
	return 0, p.get('value', '')


def eventlist(evs, sharelist):
	evs = sorted([e for e in evs if e['status'] == 'A' and live(aggregates, e['eventidentificationcode'])],
				 key=lambda e: e['eventdate'], reverse=True)
	if not evs:
		return {'error': 'no data'}
	ids = [e['eventidentificationcode'] for e in evs]
	return {'events': [pick(e, EV) for e in evs],
			'aggregates': [pick(a, AG) for a in live(aggregates) if a['eventidentificationcode'] in ids],
			'metadata': [pick(m, MD) for m in live(metadata) if m['eventidentificationcode'] in ids],
			'shares': [s for s in sharelist if s['eventidentificationcode'] in ids],
			'eanv': [pick(r, ('event', 'reportcode', 'datacreation')) for r in reports.values() if r['kind'] == 'event' and r['event'] in ids]}


def sharedwith(s, u):
	me = users.get(u, {})
	return s['status'] == 'A' and (s.get('entitycode') == u or bool(s.get('email')) and s['email'].lower() == me.get('email', '-').lower())


def entity(s):
	if s.get('entitytype') == 'SP':
		sp = next((c for c in SEED['providers'] if c['CustomerCode'] == s['entitycode']), {})
		return {'EnduserCode': s['entitycode'], 'email': sp.get('email') or sp.get('LastName_Company', s['entitycode'])}
	x = byemail(s['email'])
	return {'EnduserCode': x['EnduserCode'], 'email': x['email']} if x else {'PotentialCode': s['PotentialCode'], 'potentialemail': s['email']}


# ---------------------------------------------------------------- the statistics stand-in
def row(ev, attr, a, b='NA', c='NA', f='NA', url='NA'):
	return {'event': ev, 'eventattribute': attr, 'eventvalueA': str(a), 'eventvalueB': str(b), 'eventvalueC': str(c),
			'eventvalueF': str(f), 'eventS3url': url, 'Datacreation': now()}


def message(text):
	code = newcode('qdc')
	requestdata[code] = text
	return code


def graph(rc, values):
	s3['reports/%s.png' % rc] = bars(values)
	return S3URL + 'reports/%s.png' % rc


def number(v):
	try:
		return float(v)
	except ValueError:
		return None


def filestats(a, program, rc):
	ev, name, data = a['eventidentificationcode'], filename(a['content']), s3.get(s3key(a['content']), b'')
	try:
		text = data.decode('utf-8')
	except UnicodeDecodeError:
		return [row(ev, 'balls', '%d bytes' % len(data), name, 'not text'),
				row(ev, 'graphdescription', 'This file is not plain text: there is nothing to count in it.')]
	if program == 'wordstats':
		words = re.findall(r'[#@]?\w+', text)
		count = {}
		for w in words:
			count[w.lower()] = count.get(w.lower(), 0) + 1
		rows = [row(ev, 'balls', '%d words' % len(words), '%d distinct' % len(count), '%d lines' % len(text.splitlines()))]
		rows += [row(ev, 'frequencyword', w, f=round(n / len(words), 4)) for w, n in sorted(count.items(), key=lambda i: -i[1])[:10] if w[0] not in '#@']
		rows += [row(ev, 'hashtags', w, c=n) for w, n in count.items() if w[0] == '#']
		rows += [row(ev, 'mentions', w, c=n) for w, n in count.items() if w[0] == '@']
		rows += [row(ev, 'messages', l[:40], message(l)) for l in text.splitlines() if '#' in l or '@' in l][:10]
		return rows
	table = [r for r in csv.reader(io.StringIO(text)) if r]
	head, body = (table[0], table[1:]) if table else ([], [])
	rows = [row(ev, 'balls', '%d rows' % len(body), '%d columns' % len(head), '%d values' % sum(len(r) for r in body))]
	cols = [[r[i] if i < len(r) else '' for r in body] for i in range(len(head))]
	num = next((i for i, c in enumerate(cols) if c and all(number(v) is not None for v in c)), None)
	if num is not None:
		rows += [row(ev, 'graphdescription', '%s, row by row' % head[num]),
				 row(ev, 'graph', head[num], url=graph(rc, [number(v) for v in cols[num]]))]
	txt = next((i for i, c in enumerate(cols) if c and i != num and any(number(v) is None for v in c)), None)
	if txt is not None:
		count = {}
		for v in cols[txt]:
			count[v] = count.get(v, 0) + 1
		rows += [row(ev, 'frequencyword', '%s: %s' % (head[txt], v), f=round(n / len(body), 4)) for v, n in count.items()]
	rows += [row(ev, 'messages', ', '.join(r[:2]), message('<br/>'.join('<b>%s</b>: %s' % kv for kv in zip(head, r)))) for r in body[:20]]
	return rows


def eventstats(eid, rc):
	files, tags = live(aggregates, eid), live(metadata, eid)
	sizes = [len(s3.get(s3key(a['content']), b'')) for a in files]
	rows = [row(eid, 'balls', '%d files' % len(files), '%d tags' % len(tags), '%d bytes' % sum(sizes))]
	if files:
		rows += [row(eid, 'graphdescription', 'Size of each file in bytes'), row(eid, 'graph', 'sizes', url=graph(rc, sizes))]
		types = [a['dataaggregatetype'] for a in files]
		rows += [row(eid, 'frequencyword', t, f=round(types.count(t) / len(types), 4)) for t in sorted(set(types))]
	rows += [row(eid, 'hashtags', m['attribute'], c=m['valuestring'] or m['valuelong']) for m in tags]
	rows += [row(eid, 'messages', filename(a['content']), message('<b>%s</b><br/>type %s, %d bytes<br/>%s' % (
		filename(a['content']), a['dataaggregatetype'], n, a['content']))) for a, n in zip(files, sizes)]
	return rows


# ---------------------------------------------------------------- the .php calls: p = form fields, u = the user's code
WS = {}


def ws(f):
	WS[f.__name__] = f
	return f


@ws
def login(p, u):
	x = byemail(p.get('email'))
	if x and ('password' in p and p['password'] == x['Password']
			  or p.get('FacebookUserID', 'NA') not in ('', 'NA') and p['FacebookUserID'] == x['FacebookUserID']):
		return {'data': [{'EnduserCode': x['EnduserCode'], 'Firstname': x['Firstname']}]}
	return {'data': []}


@ws
def registration(p, u):
	if not p.get('EnduserCode') or not p.get('email'):
		return {'error': 'missing user code or e-mail'}
	if byemail(p['email']):
		return {'error': 'this e-mail is already registered'}
	users[p['EnduserCode']] = {k: p.get(k, '') for k in ('EnduserCode', 'Firstname', 'LastName_Company', 'email', 'language',
																'Country', 'PlantCode', 'FacebookUserID')}
	users[p['EnduserCode']]['Password'] = p.get('Password', '')
	quotas[p['EnduserCode']] = newquota()
	return 'true'


@ws
def getTime(p, u):
	return {'time': str(int(time.time() * 1000))}


@ws
def getAggregateTypes(p, u):
	return {'data': [{'dataelementtype': t, 'dataelementtypecode': c, 'urlicon': ICONS + c + '.png'} for t, c in SEED['types']]}


@ws
def getDimostrativeregistrationevents(p, u):
	return {'dimostrativeregistrationevents': [dict({k: v for k, v in r.items() if k != 'key'}, url=S3URL + r['key']) for r in SEED['demo']]}


@ws
def createEvent(p, u):
	eid = p.get('eventidentificationcode')
	if not eid or eid in events or not u:
		return 'true' if eid in events and owns(eid, u) else 'false'
	events[eid] = {'eventcode': p.get('eventCode', ''), 'entitycode': u, 'entitytypecode': 'EU', 'eventdate': now(),
				   'eventidentificationcode': eid, 'eventtype': p.get('eventType', ''), 'status': 'A', 'updateDate': now(),
				   'sourceType': p.get('sourceType', '')}
	return 'true'


@ws
def createAggregateToEvent(p, u):
	eid, code = p.get('eventidentificationcode', ''), p.get('dataaggregatecode')
	if not code or not owner_ok(eid, u):
		return 'false'
	aggregates[code] = {'dataaggregatecode': code, 'dataaggregatetype': p.get('dataaggregatetype', ''),
						'content': p.get('content', ''), 'eventidentificationcode': eid, 'status': 'A'}
	return 'true'


@ws
def createMetadataEvent(p, u):
	eid, code = p.get('eventidentificationcode', ''), p.get('metadatacode')
	if not code or not owner_ok(eid, u):
		return 'false'
	vl, vs = tagvalue(p)
	metadata[code] = {'attribute': p.get('attribute', ''), 'metadatacode': code, 'valuelong': vl, 'valuestring': vs,
					  'EAVType': p.get('EAVType', 'STR'), 'eventidentificationcode': eid, 'status': 'A'}
	if p.get('TAGattribute'):
		createTagDictionary(p, u)
	return 'true'


@ws
def updateEvent(p, u):
	ev = events.get(p.get('eventidentificationcode'))
	if not ev or ev['entitycode'] != u:
		return 'false'
	ev.update(status=p.get('status', 'A'), updateDate=now())
	return 'true'


@ws
def updateAggregateToEvent(p, u):
	a = aggregates.get(p.get('dataaggregatecode'))
	if not a or not owns(a['eventidentificationcode'], u):
		return 'false'
	a['status'] = p.get('status', 'A')
	return 'true'


@ws
def updateMetaData(p, u):
	m = metadata.get(p.get('metadatacode'))
	if not m or not owns(m['eventidentificationcode'], u):
		return 'false'
	if p.get('status') == 'C':
		m['status'] = 'C'
	else:
		m.update(attribute=p.get('attribute', m['attribute']), EAVType=p.get('EAVType', m['EAVType']))
		m['valuelong'], m['valuestring'] = tagvalue(p)
	return 'true'


@ws
def getEvents(p, u):
	mine = [e for e in events.values() if e['entitycode'] == u]
	ids = {s['eventidentificationcode'] for s in shares if s['status'] == 'A'}
	return eventlist(mine, [{'eventidentificationcode': e['eventidentificationcode']} for e in mine if e['eventidentificationcode'] in ids])


WS['getEventsReport'] = getEvents


@ws
def getEventsForEntity(p, u):
	got = {s['eventidentificationcode'] for s in shares if sharedwith(s, u)}
	evs = [e for e in events.values() if e['eventidentificationcode'] in got and e['entitycode'] != u]
	by = lambda e: users.get(e['entitycode'], {})
	return eventlist(evs, [{'eventidentificationcode': e['eventidentificationcode'], 'Firstname': by(e).get('Firstname', ''),
							'LastName_Company': by(e).get('LastName_Company', '')} for e in evs])


@ws
def getEventsFiltered(p, u):
	start, end = p.get('dateStart', 'NA'), p.get('dateEnd', 'NA')
	name, attr = p.get('filename', 'NA'), p.get('attribute', 'NA')
	value, vtype = p.get('value', 'NA'), p.get('valuetype', 'NA')

	def tagmatch(m):
		if m['attribute'].lower() != attr.lower():
			return False
		if value in ('', 'NA') or vtype in ('', 'NA'):
			return True
		return str(m['valuelong']) == value.strip() if vtype == 'LON' else m['valuestring'].lower() == value.lower()

	evs = [e for e in events.values() if e['entitycode'] == u
		   and (start in ('', 'NA') or e['eventdate'][:10] >= start) and (end in ('', 'NA') or e['eventdate'][:10] <= end)
		   and (name in ('', 'NA') or any(name.lower() in filename(a['content']).lower() for a in live(aggregates, e['eventidentificationcode'])))
		   and (attr in ('', 'NA') or any(tagmatch(m) for m in live(metadata, e['eventidentificationcode'])))]
	return eventlist(evs, [])


@ws
def getMetadatas(p, u):
	return {'data': [pick(m, MD) for m in live(metadata) if owns(m['eventidentificationcode'], u)
					 and events[m['eventidentificationcode']]['status'] == 'A']}


@ws
def getMetadataToEvent(p, u):
	return {'data': [pick(m, MD) for m in live(metadata, p.get('eventidentificationcode'))]}


@ws
def createTagDictionary(p, u):
	words = dictionary.setdefault(u, [])
	if u and p.get('TAGattribute') and p['TAGattribute'].lower() not in [w.lower() for w in words]:
		words.append(p['TAGattribute'])
	return 'true'


def starting(words, p):
	start = unquote_plus(p.get('attribute', '')).lower()
	return [{'TAGattribute': w} for w in words if w.lower().startswith(start)]


@ws
def getTagDictionary(p, u):
	return {'data': starting(dictionary.get(u, []), p)}


@ws
def getDictionary(p, u):
	return {'personal': starting(dictionary.get(u, []), p), 'englishdictionary': starting(SEED['englishdictionary'], p),
			'system': starting(SEED['system'], p), 'hashtag': starting(SEED['hashtag'], p)}


@ws
def getQuota(p, u):
	q = quotas.get(u)
	return {'data': [dict(q, actualupload=int(q['actualupload']))] if q else []}


@ws
def updateQuota(p, u):
	if u not in quotas:
		return 'false'
	quotas[u]['actualupload'] += number(p.get('uploaded', '0')) or 0
	quotas[u]['updateDate'] = now()
	return 'true'


@ws
def createShareToEvent(p, u):
	eid = p.get('eventidentificationcode')
	ev = events.get(eid)
	# customerList sends no user code, only the provider's: then the event's owner shares it
	if not ev or (p.get('entity') or p.get('EntityCode') or ev['entitycode']) != ev['entitycode']:
		return 'false'
	if p.get('entitytype') == 'SP':
		s = {'entitytype': 'SP', 'entitycode': p.get('entitycode', '')}
	elif p.get('email'):
		s = {'entitytype': 'EU', 'email': p['email'], 'entityname': p.get('entityname', ''), 'PotentialCode': newcode('pot')}
	else:
		return 'false'
	target = lambda x: x.get('entitycode') or x['email'].lower()
	if not any(x['status'] == 'A' and x['eventidentificationcode'] == eid and target(x) == target(s) for x in shares):
		shares.append(dict(s, eventsharecode=p.get('eventsharecode') or newcode('shr'), eventidentificationcode=eid, status='A'))
	return 'true'


@ws
def getSharesToEvent(p, u):
	return {'data': [entity(s) for s in shares if s['status'] == 'A' and s['eventidentificationcode'] == p.get('eventidentificationcode')]}


@ws
def updateShareToEvent(p, u):
	eid, gone = p.get('eventidentificationcode'), p.get('entitytoremove')
	if not owns(eid, u):
		return 'false'
	for s in shares:
		if s['eventidentificationcode'] == eid and gone in entity(s).values():
			s['status'] = p.get('status', 'C')
	return 'true'


@ws
def getEntityRelationships(p, u):
	return {'data': [entity(s) for s in shares if s.get('email') and owns(s['eventidentificationcode'], u)]}


@ws
def getServiceProviders(p, u):
	return {'data': SEED['providers']}


@ws
def getStandardQuery(p, u):
	analytics = p.get('ServiceCatType') == 'Analytics'
	return {'catalogs': [pick(c, CAT) for c in SEED['catalogs'] if (c.get('ServiceCatType') == 'Analytics') == analytics]}


@ws
def getStandardPersonalQuery(p, u):
	return {'catalogs': [pick(f, CAT) for f in feeds.values() if f['owner'] == u and f['ProcessingTypeCode'] == p.get('processingtypecode')]}


@ws
def activityCatalogCreation(p, u):
	code = p.get('ACActivityCatalogCode')
	if not u or not code:
		return 'false'
	parent = next((c for c in SEED['catalogs'] if c['EndpointCode'] == 'r1' and c['ServiceCatalogCode'] == p.get('ACServiceCatalogCode')), {})
	# a feed's EndpointCode must not be r1, or the market would open it as another list of feeds
	feeds[code] = {'owner': u, 'ActivityCatalogCode': code, 'ServiceCatalogCode': p.get('ACServiceCatalogCode', ''),
				   'ActivityCatalogName': p.get('ACActivityCatalogName', ''), 'ActivityCatalogDescription': p.get('ACActivityCatalogDescription', ''),
				   'EndpointCode': 'r2', 'ProcessingTypeCode': p.get('ProcessingTypeCode', ''), 'ActiveCatalogFlag': 'A',
				   'acttype': 'PersonalCloud_RSS_FEED', 'queryTypeFU': parent.get('queryTypeFU', '1'), 'queryTypePA': parent.get('queryTypePA', '0'),
				   'ServiceCatLogo': parent.get('ServiceCatLogo', ''), 'endpointURL': p.get('endpointURL', '')}
	return 'true'


@ws
def activityCatalogDelete(p, u):
	f = feeds.get(p.get('ACActivityCatalogCode'))
	if not f or f['owner'] != u:
		return 'false'
	del feeds[f['ActivityCatalogCode']]
	return 'true'


@ws
def getProgramName(p, u):
	return {'programnames': [{'programname': c['programname']} for c in SEED['catalogs']
							 if c['ActivityCatalogCode'] == p.get('activitycatalog') and 'programname' in c]}


@ws
def craftQuery(p, u):
	if not u:
		return 'false'
	queries.append(dict({k: v for k, v in p.items() if k not in COMMON}, owner=u, received=now()))
	return 'true'


@ws
def analyticsCreation(p, u):
	rc, a, eid = newcode('rep'), aggregates.get(p.get('DataAggregateCode')), p.get('eventidentificationcode')
	if a and owns(a['eventidentificationcode'], u):
		reports[rc] = {'kind': 'file', 'dataaggregatecode': a['dataaggregatecode'], 'event': a['eventidentificationcode'],
					   'rows': filestats(a, p.get('StatProgramCode'), rc)}
	elif not a and owns(eid, u):
		reports[rc] = {'kind': 'event', 'event': eid, 'rows': eventstats(eid, rc)}
	else:
		return 'false'
	reports[rc].update(reportcode=rc, datacreation=now(), program=p.get('StatProgramCode', 'eventstats'))
	return 'true'


@ws
def getDataAggregateReports(p, u):
	return {'eanv': [pick(r, ('event', 'reportcode', 'datacreation')) for r in reports.values()
					 if r['kind'] == 'file' and r['dataaggregatecode'] == p.get('dataaggregatecode')]}


@ws
def getDataAggregateReport(p, u):
	r = reports.get(p.get('reportcode'))
	return {'events': r['rows'] if r else []}


WS['getEventReport'] = getDataAggregateReport


@ws
def getRequestData(p, u):
	code = p.get('querydatacode')
	return {'data': [{'queryrtext': requestdata[code]}] if code in requestdata else []}


def user(p):
	return next((p[k] for k in ('entity', 'EntityCode', 'Entitycode', 'EndUserCode', 'entitycode') if p.get(k) not in (None, '', 'NA')), '')


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'

	def log_message(self, *args):
		if VERBOSE:
			BaseHTTPRequestHandler.log_message(self, *args)

	def body(self):
		if 'chunked' in self.headers.get('Transfer-Encoding', ''):
			out = b''
			while True:
				n = int(self.rfile.readline().split(b';')[0], 16)
				out += self.rfile.read(n) if n else b''
				self.rfile.readline()
				if not n:
					return out
		return self.rfile.read(int(self.headers.get('Content-Length') or 0))

	def send(self, code, data, ctype):
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(data)))
		self.end_headers()
		if self.command != 'HEAD':
			self.wfile.write(data)

	def s3key(self):
		path = unquote(urlsplit(self.path).path)
		return path[len('/example-bucket/'):] if self.server.server_port == 443 and path.startswith('/example-bucket/') else None

	def do_PUT(self):
		data, key = self.body(), self.s3key()
		if not key:
			return self.send(404, b'', 'text/plain')
		with lock:
			s3[key] = data
		self.send(200, b'', 'text/plain')

	def do_GET(self):
		self.answer(b'')

	do_HEAD = do_GET

	def do_POST(self):
		self.answer(self.body())

	def answer(self, body):
		if self.server.server_port == 443:
			with lock:
				data = s3.get(self.s3key())
			if data is None:
				return self.send(404, b'<Error><Code>NoSuchKey</Code></Error>', 'application/xml')
			return self.send(200, data, mimetypes.guess_type(self.s3key())[0] or 'application/octet-stream')
		url = urlsplit(self.path)
		name = url.path.rsplit('/', 1)[-1]
		if url.path.startswith('/ws/') and name.endswith('.php') and name[:-4] in WS:
			p = {k: v[-1] for k, v in parse_qs(url.query + '&' + body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
			with lock:
				out = WS[name[:-4]](p, user(p))
			if VERBOSE:
				sys.stderr.write('  %s -> %s\n' % (p, str(out)[:300]))
			return self.send(200, (out if isinstance(out, str) else json.dumps(out, separators=(',', ':'))).encode('utf-8'), 'text/html; charset=UTF-8')
		if url.path in SEED['pages']:
			return self.send(200, SEED['pages'][url.path].encode('utf-8'), (mimetypes.guess_type(url.path)[0] or 'text/html') + '; charset=UTF-8')
		if url.path.startswith('/images/') and name.endswith('.png'):
			# placeholder icon: a plain square, its colour taken from its name
			rgb = hashlib.md5(name.encode()).digest()[:3]
			return self.send(200, png(48, 48, lambda x, y: rgb), 'image/png')
		self.send(404, b'not found', 'text/plain')


class Server(ThreadingHTTPServer):
	def handle_error(self, request, address):
		# a client that hangs up or does not trust the certificate is no fault of the server
		if VERBOSE or not isinstance(sys.exc_info()[1], (ConnectionError, ssl.SSLError)):
			ThreadingHTTPServer.handle_error(self, request, address)


def main():
	web = Server(('127.0.0.1', 90), Handler)
	store = Server(('127.0.0.1', 443), Handler)
	ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	ctx.load_cert_chain(os.path.join(HERE, 'tls.pem'))
	for server in (web, store):
		server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
	threading.Thread(target=store.serve_forever, daemon=True).start()
	print('stand-in servers on 127.0.0.1:90 (web service) and :443 (S3)', flush=True)
	web.serve_forever()


if __name__ == '__main__':
	main()
