package com.privolin.personalcloud.asyncWS;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import app.privolin.david.asyncWS.connection;
import app.privolin.utils.globalInfo;

import com.privolin.personalcloud.S3UploaderActivity;

import java.io.IOException;
import java.net.MalformedURLException;

public class asyncCreateAggregateToEvent extends AsyncTask<Object, Integer, Boolean> {
	Message msg;
	private S3UploaderActivity s3UploaderActivity;	
	private String tag = "createAggregateToEvent";
	
	protected Boolean doInBackground(Object... arg) {
		String lookupResponse=new String();
		Bundle extra;
		String device_id;
			
		//obtenemos la referencia al objeto que llamo al servicio
		if(arg[0] instanceof S3UploaderActivity){
			s3UploaderActivity = (S3UploaderActivity) arg[0];			
		}
		
		//obtenemos el bundle con los datos necesarios para la consulta
		extra = (Bundle) arg[1];
		
		//obtenemos el identificador del dispositivo
		device_id = globalInfo.getDeviceId(s3UploaderActivity); 
		
		//añadimos el identificador del dispositivo al bundle
		extra.putString( "DeviceID", device_id );
		
		//objeto encargado de realizar la llamada al servicio
		connection link=new connection();
		
		try {	
			String URL = "https://cloudservice.example:90/ws/personalcloud/createAggregateToEvent.php";			
			
			//realizamos la llamada al servicio
			try {				
				lookupResponse = link.openUrl(URL, this.tag, extra);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//comprobamos la respuesta, limpiamos si es necesario y retornamos
			if( lookupResponse != null && !lookupResponse.equals("") && !lookupResponse.equals("false") ){			
				if( lookupResponse.equals("true") ){					
					return true;		
					
				} else{
					return false;
				}				
				
			}else{
				return false;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {		
		if( s3UploaderActivity != null ){
			//Hay que comprobar que ese objeto no haya sido recicleado
			if( result != false ){
				//enviamos el resultado de la llamada al servicio al activity
				msg = Message.obtain(s3UploaderActivity.activityHandler, 1141, 0, 0, result);
				s3UploaderActivity.activityHandler.sendMessage( msg );
				
			}else{
				msg = Message.obtain(s3UploaderActivity.activityHandler, 1151, 0, 0, "");
				s3UploaderActivity.activityHandler.sendMessage( msg );
			}
		}
	}
}
