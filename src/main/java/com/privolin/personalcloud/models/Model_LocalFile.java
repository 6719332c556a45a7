/*
 * Plain holder for a local file: its Uri and that Uri's string form, its path and name, an event
 * code, the aggregate's name, type and size, and a queue position.
 */
package com.privolin.personalcloud.models;

import android.net.Uri;

public class Model_LocalFile {
	public Uri uri;
	public String name;
	public String eventcode;
	public String aggregate_name;
	public String aggregate_type;
	public Long aggregate_size;
	public String path;
	public String urlicon;
	public String uriString;
	public Integer positionQueue;
}
