/*
 * Talks to a document-conversion back end over HTTP and keeps the converted results on shared
 * storage. A job first goes through uploadFile, which streams the source document as a multipart
 * form together with the job's fields. checkStatuses then polls a SOAP service, and
 * parseStatusResponse writes the reply back into the given FileItem list as a status, a result
 * type and a download URL. downloadFile fetches that URL into the app's folder under shared
 * storage. Progress goes out as broadcasts keyed by job id, and cancellation comes through
 * TransferManager flags that each transfer loop checks and then clears.
 */
package com.fenmebex.docconverter.data;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenmebex.docconverter.AppConfig;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.utils.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConversionClient {
	private Context context;
	/**
	 * Database handler built from the same context; uploadFile and downloadFile persist the item
	 * through it before the transfer starts.
	 */
	UtilsHandler utilsHandler;
	
	/**
	 * The context is kept for preferences, content resolution, broadcasts, toasts and resources,
	 * so every method here depends on it staying usable.
	 */
	public ConversionClient(Context context){
		this.context=context;
		utilsHandler = new UtilsHandler(context);
	}
	
	/**
	 * A server's host (and port) from the preferences; by default the address the app names.
	 */
	private String host(String key, String address) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, address);
	}

	/**
	 * Maps an item's result type to the MIME type sent in the upload part header and passed to the
	 * media scanner. A null or unlisted type falls back to text/plain; this includes the PUB and
	 * XPS types that getFileExtension knows.
	 */
	public static String getMimeType(FileItem item){
		if(item.getResultType()!=null){
			switch (item.getResultType()) {
			case "PDF2DOC":
				return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			case "PDF2XLS":
				return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			case "PDF2PPTX":
				return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
			case "PDF2TXT":
				return "text/plain";
			case "PDF2JPG2ZIP":
				return "application/zip";
			case "PDF2JPEG":
				return "image/jpg";
			case "PDF2DWG":
				return "application/acad";
			case "PDF2DWG2ZIP":
				return "application/zip";
			case "2PDF":
				return "application/pdf";
			case "PDF":
				return "application/pdf";
			case "ZIP":
				return "application/zip";
			}
		}
		return "text/plain";
	}
	
	/**
	 * Maps the result type to the suffix used in the download URL built by parseStatusResponse.
	 * For example, a result type of PDF2DOC gives ".docx", so the URL ends in "file.docx". A null
	 * or unlisted type gives ".unknown".
	 */
	public static String getFileExtension(FileItem item){
		if(item.getResultType()!=null){
			switch (item.getResultType()) {
			case "PDF2DOC":
				return ".docx";
			case "PDF2XLS":
				return ".xlsx";
			case "PDF2PPTX":
				return ".pptx";
			case "PDF2TXT":
				return ".txt";
			case "PDF2JPG2ZIP":
				return ".zip";
			case "PDF2JPEG":
				return ".jpg";
			case "PDF2DWG":
				return ".dwg";
			case "PDF2DWG2ZIP":
				return ".zip";
			case "PUB2PDF":
				return ".pdf";
			case "CC-PUB2DOC":
				return ".docx";
			case "XPS2PDF":
				return ".pdf";
			case "XPS2DOC":
				return ".doc";
			case "XPS2XLS":
				return ".xls";
			case "XPS2PPT":
				return ".ppt";
			case "ZIP":
				return ".zip";
			case "PDF":
				return ".pdf";
			case "2PDF":
				return ".pdf";
			}
		}
		return ".unknown";
	}
	
	
	/**
	 * Returns true only when the server answers 200 after the whole multipart body has been sent.
	 * Any exception or error is reported and turned into false, so callers see only the boolean.
	 */
	public boolean uploadFile(FileItem item,String pushToken) {
		String attachmentName = "filedata";
		String attachmentFileName = "file";
		String crlf = "\r\n";
		String twoHyphens = "--";
		String boundary =  "acebdf13572468";
			
		HttpURLConnection urlConnection;
		String url;
		int bytesRead;
		byte[] buffer;
		// Both the size count and the upload loop read in chunks of this many bytes.
		int maxBufferSize = 32798;
		
		File file = new File(item.getSourcePath());
		InputStream inputStream = null;
		long currentTransferredBytes=0;
		// Starts at -1 so that the first computed percent, even 0, counts as an increase.
		int lastSentProgress = -1;
        try {
            url = "http://" + host("upload_server", "upload.example") + "/mobile/v3/upload.php";
            URL base = new URL(url);
            urlConnection = (HttpURLConnection) base.openConnection();
            // The init broadcast goes out before any bytes are read, after state code 10 has been
            // saved, so listeners see the job as started even if opening the stream then fails.
            Intent intent = new Intent("com.freedocconverter.ACTION_UPLOAD_PROGRESS_INIT");
            intent.putExtra("progress_status", "0");
            intent.putExtra("progress_job_id", item.getJobId());
            item.setStateCode(10);
            utilsHandler.updateFile(item);
            context.sendBroadcast(intent, "com.freedocconverter.PRIVATE");
            // A path naming a real file is opened as a file URI; anything else is treated as a URI
            // string, for example a content URI.
            if(file.isFile()){
            	inputStream = context.getContentResolver().openInputStream(Uri.fromFile(file));
            }else{
            	inputStream = context.getContentResolver().openInputStream(Uri.parse (item.getSourcePath()));
            }
            // available() need not give the whole length (a content stream may give 0), so the
            // document is read through once to count its bytes.
            int fileSize = 0;
            buffer = new byte[maxBufferSize];
            InputStream sizeStream = file.isFile() ? context.getContentResolver().openInputStream(Uri.fromFile(file)) : context.getContentResolver().openInputStream(Uri.parse(item.getSourcePath()));
            for (int n = sizeStream.read(buffer); n != -1; n = sizeStream.read(buffer)) fileSize += n;
            sizeStream.close();
            // The header is built as one string so its byte length is known before the connection
            // is configured. Each part is a boundary line, a Content-Disposition line, a blank
            // line and the value.
            StringBuilder postBodyBuilder = new StringBuilder();
            
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"button\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("Submit" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"conversion\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getConversion()+crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"jobID\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getJobId()+crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"theApp\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("PDFtoWord" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"platform\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("Android" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"devicePushToken\"" + crlf);
            postBodyBuilder.append(crlf);
            // The server always gets a non-empty token field; a null token is sent as the fixed
            // placeholder.
            postBodyBuilder.append((pushToken==null?"NO_PUSH_TOKEN":pushToken) + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"originalFileName\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getFileName() + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"device\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(DeviceInfo.getDeviceName() + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"subscribed\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(1 + crlf);
            
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            // The attachment is named "file." plus the item's extension and is typed by
            // getMimeType, so the server sees the declared type rather than the source's real
            // name.
            postBodyBuilder.append("Content-Disposition: form-data; name=\""+attachmentName+"\"; filename="+"\"" + attachmentFileName + "."+ item.getExtension()+"\"" + crlf);
            postBodyBuilder.append("Content-Type: "+getMimeType(item)+crlf);
            postBodyBuilder.append(crlf);
            String headerString = postBodyBuilder.toString();
            // The closing delimiter is CRLF, two hyphens, the boundary and two hyphens again. With
            // the 14-character boundary that is 2 + 2 + 14 + 2 = 20 bytes.
            String footerString = crlf + twoHyphens + boundary + twoHyphens;
            
            int footerLength = footerString.getBytes().length;

            // Fixed-length streaming needs the exact byte count in advance: header bytes plus
            // footer bytes plus the size counted above. The footer written later must match
            // footerString byte for byte, or the declared length and the bytes actually sent will
            // differ.
            int contentLength =  (headerString.getBytes().length + footerLength + fileSize);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setFixedLengthStreamingMode(contentLength);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            urlConnection.setRequestProperty("Content-Length",""+contentLength);
           
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream() );
            outputStream.write(headerString.getBytes());

            // One chunk is read before the loop so the loop condition can test for end of stream;
            // every read result is added to the running total.
            bytesRead = inputStream.read(buffer, 0, maxBufferSize);
            currentTransferredBytes+=bytesRead;
            while (bytesRead != -1)
            {
            	// The cancel flag is reset as soon as it is seen, so the next upload does not
            	// start out already cancelled.
            	if(TransferManager.getInstance(context).isUploadCancelled()){
            		TransferManager.getInstance(context).setUploadCancelled(false);
            		break;
            	}
            	outputStream.write(buffer, 0, bytesRead);
            	bytesRead = inputStream.read(buffer, 0, maxBufferSize);
            	currentTransferredBytes+=bytesRead;
            	// The percent is computed against the counted size. For example, with fileSize
            	// 100000, after two reads totalling 65596 bytes the percent is 65596*100/100000 =
            	// 65.
            	int percent = (int) ((currentTransferredBytes *100)/fileSize);
            	// Only rising values below 100 are broadcast, so listeners never get a 100 from
            	// this loop.
            	if(percent<100 && percent>lastSentProgress){
            		Intent intent2 = new Intent("com.freedocconverter.ACTION_UPLOAD_PROGRESS");
                    intent2.putExtra("progress_status", String.valueOf(percent));
                    intent2.putExtra("progress_job_id", item.getJobId());
                    context.sendBroadcast(intent2, "com.freedocconverter.PRIVATE");
            	}
            	lastSentProgress=percent;
            }
            // These two writes produce exactly the bytes of footerString that were counted into
            // contentLength.
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
            // Reading the response code completes the request; the message is fetched but not
            // used.
            int serverResponseCode = urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
            
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            
            if(serverResponseCode == HttpURLConnection.HTTP_OK){
                return true;
            }else{
            	return false;
            }  
        }catch (OutOfMemoryError e) {
			// The toast is posted to the main looper so it is shown on the UI thread whatever
			// thread the upload runs on.
			new Handler(context.getMainLooper()).post(new Runnable(){
	            @Override
	            public void run() {
	            	Toast.makeText(context, context.getString(R.string.out_of_memory),Toast.LENGTH_LONG).show();
	            }
	        });
			e.printStackTrace();
			AppConfig.reportException(e);
			return false;
		} catch (Exception e) {
        	e.printStackTrace();
        	AppConfig.reportException(e);
        	return false;
        }catch (Throwable e) {
			// This catches the remaining errors; they are reported without a stack trace.
			AppConfig.reportException(e);
			return false;
		}

	}
	
	
	
	/**
	 * Builds one SOAP CheckMobileStatuses call for all jobs, numbering the elements jobID0, jobID1
	 * and so on in list order. The reply is matched back to the jobs by that same order. An empty
	 * reply, meaning a failed call or a non-200 answer, gives 0 without touching any job.
	 */
	public int checkStatuses(ArrayList<FileItem> jobs){
		SoapRequestBuilder request = new SoapRequestBuilder();
		request.startEnvelope("http://tempuri.org");
		request.openTag("CheckMobileStatuses");
		for(int i=0;i<jobs.size();i++){
				request.addElement("jobID"+i,jobs.get(i).getJobId());
		}
		request.closeTag();
		request.endEnvelope();
		String retValue = postSoapRequest("http://" + host("master_server", "203.0.113.10") + "/MasterService/MasterService.svc?wsdl","http://tempuri.org/IMasterService/CheckMobileStatuses",request);
		
		if(retValue.equals(""))
			return 0;
		return parseStatusResponse(retValue,jobs);
	}
	
	/**
	 * Reads the text of the a:retVal element as space-separated tokens, one status per job in list
	 * order. FAILED and RUNNING are stored as the status as they are. Any other word marks the job
	 * FULL and takes the next token as the host for its download URL. For example, "ZIP h1
	 * RUNNING" gives job 0 a zip URL on h1 and job 1 the status RUNNING.
	 */
	public int parseStatusResponse(String xmlResponse,ArrayList<FileItem> jobs){
		int availableJobNo=0;
		try
		{
		    XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		    XmlPullParser myparser = xmlFactoryObject.newPullParser();
		    myparser.setInput(new StringReader(xmlResponse));
		    int event = myparser.next();
		    int jobNo=0;
		    while (event != XmlPullParser.END_DOCUMENT)
		    {
		        if(event == XmlPullParser.START_TAG)
		        {
		        	// The match is on the prefixed name, so the reply must use the "a" prefix for
		        	// this element.
		        	if(myparser.getName().equals("a:retVal")){
		        		event = myparser.next();
		        		// next() moves from the start tag to its text content, which holds the
		        		// whole status string.
		        		StringTokenizer tokens = new StringTokenizer(myparser.getText()," ");
		        		
			            while (tokens.hasMoreElements())
			            {
			                String word = tokens.nextToken();
			                // Both branches increase availableJobNo, so the count is the number of
			                // status entries read, not only the finished jobs.
			                if(!word.equals("FAILED") && !word.equals("RUNNING")){
			                	availableJobNo++;
				                // A ZIP answer gives the result type from getConversionType. For
				                // example, a PDF2JPEG conversion becomes PDF2JPG2ZIP, and the URL
				                // always ends in file.zip.
				                if(word.equals("ZIP")){
				                	jobs.get(jobNo).setStatus("FULL");
				                	jobs.get(jobNo).setResultType(getConversionType(jobs.get(jobNo)));
				                	jobs.get(jobNo).setDownloadUrl("http://"+tokens.nextToken()+"/Conversions/Output/"+jobs.get(jobNo).getJobId()+"/file.zip");
				                }else{
				                	jobs.get(jobNo).setStatus("FULL");
				                	jobs.get(jobNo).setResultType(jobs.get(jobNo).getConversion());
				                	// Any other word copies the conversion into the result type,
				                	// so getFileExtension picks the suffix. For example, PDF2XLS
				                	// gives file.xlsx.
				                	jobs.get(jobNo).setDownloadUrl("http://"+tokens.nextToken()+"/Conversions/Output/"+jobs.get(jobNo).getJobId()+"/file"+getFileExtension(jobs.get(jobNo)));      	
				                }
			                }else{
			                	availableJobNo++;
			                	jobs.get(jobNo).setStatus(word);
			                }
			                // The job index advances once per status entry; a host token is
			                // consumed inside its branch and does not advance it.
			                jobNo++;
			            }
		        	}
		        }
		        event = myparser.next();
		    }
		    return availableJobNo;
		}catch (XmlPullParserException e) {
		    e.printStackTrace();
		    AppConfig.reportException(e);
		} catch (IOException e) {
		    e.printStackTrace();
		    AppConfig.reportException(e);
		} catch (Throwable e) {
			AppConfig.reportException(e);
		}

		// On a parse failure, the count of entries applied so far is returned, and the jobs
		// already updated keep their new values.
		return availableJobNo;
	}
	
	/**
	 * Posts the built envelope as UTF-8 XML, with the action given in the SOAPAction header. It
	 * returns the body with its line breaks dropped. A non-200 answer or any failure returns "".
	 */
	public String postSoapRequest(String url,String xmlName,SoapRequestBuilder request ) {
		String response ="";
		HttpURLConnection urlConnection = null;
		try 
	    {
			URL endpoint = new URL(url);
			urlConnection = (HttpURLConnection) endpoint.openConnection();
			// Both timeouts are 20 seconds, so a dead server fails the poll instead of blocking
			// it.
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("SOAPAction", xmlName);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true); 
	
			
			//Send request
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(request.toString());
			writer.flush();
			writer.close();
			os.close();
			
	
			//Read response from web service
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				// The reader uses the platform default charset, although the request itself was
				// written as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null)
				{
				   // readLine strips the line terminators, so the XML is joined into one line
				   // before parsing.
				   response += line;
				}
			}
	    } catch( Exception e ) { 
		       e.printStackTrace(); 
		       AppConfig.reportException(e);
		}catch (Throwable e) {
			AppConfig.reportException(e);
		}	
		return response;
	}

	/**
	 * Saves the result under the app folder using the item's file name. On success it fills the
	 * item's date, size and path from the saved file. A missing storage, a non-200 answer, a
	 * cancel or an exception returns false, and a partly written file is deleted.
	 */
	public boolean downloadFile(FileItem item ){
		int bytesRead;
		HttpURLConnection urlConnection;
		int maxBufferSize = 32798;
		//fire init event
		Intent intent = new Intent("com.freedocconverter.ACTION_UPLOAD_PROGRESS_INIT");
        // This uses the same init action and extras as uploadFile, saving the item first as
        // uploadFile does.
        intent.putExtra("progress_status", "0");
        intent.putExtra("progress_job_id", item.getJobId());
        utilsHandler.updateFile(item);
        context.sendBroadcast(intent, "com.freedocconverter.PRIVATE");
        File file=null;
        try {
        	URL url = new URL(item.getDownloadUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            // A null folder means external storage is not mounted; the user is told by a toast on
            // the main looper.
            File appDir = getAppDirectory(context);
            if(appDir==null){
            	new Handler(context.getApplicationContext().getMainLooper()).post(new Runnable(){
    	            @Override
    	            public void run() {
    	            	Toast.makeText(context, context.getString(R.string.app_name)+"| "+context.getString(R.string.download_failed)+":"+context.getString(R.string.storage_not_available),Toast.LENGTH_LONG).show();
    	            }
    	        });
            	return false;
            }
            file = new File(appDir, item.getFileName());
           
            // Opening the output stream truncates any earlier file of the same name in the folder.
            FileOutputStream fileOutput = new FileOutputStream(file);
	        InputStream inputStream = urlConnection.getInputStream();
	        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
	            // The total comes from the response's Content-Length header and is the divisor for
	            // every percent below.
	            int totalSize = urlConnection.getContentLength();
	            long currentTransferredBytes=0;
	            byte[] buffer = new byte[maxBufferSize];
	            
	            bytesRead = inputStream.read(buffer, 0, maxBufferSize);
	            currentTransferredBytes+=bytesRead;
	            int lastSentProgress = -1;
	            while (bytesRead != -1) {
	                // On cancel the flag is cleared, the stream is closed and the partial file is
	                // deleted before returning.
	                if(TransferManager.getInstance(context).isDownloadCancelled()){
	            		TransferManager.getInstance(context).setDownloadCancelled(false);
	            		fileOutput.close();
	            		file.delete();
	            		return false;
	            	}
	            	fileOutput.write(buffer, 0, bytesRead);
	               	bytesRead = inputStream.read(buffer, 0, maxBufferSize);
	               	currentTransferredBytes+=bytesRead;
	               	int percent = (int) ((currentTransferredBytes * 100) / totalSize);
	               	// Unlike the upload loop, any rise is broadcast, including 100.
	               	if(percent>lastSentProgress){
	            		intent = new Intent("com.freedocconverter.ACTION_DOWNLOAD_PROGRESS");
	                    intent.putExtra("progress_status_download", String.valueOf(percent));
	                    intent.putExtra("progress_job_id", item.getJobId());
	                    context.sendBroadcast(intent, "com.freedocconverter.PRIVATE");
	            	}
	               	lastSentProgress=percent;
	            }
	            fileOutput.close();
	            urlConnection.disconnect();
	            
	            // Scanning makes the new file visible to other apps, typed by getMimeType.
	            MediaScannerConnection.scanFile(context.getApplicationContext(),new String[] { file.getPath() },new String[] { getMimeType(item) }, null);
			    
	            // These fields are set only on the item in memory; this method does not save them
	            // through utilsHandler after the download.
	            item.setDate(AppUtils.formatLongDate(new Date(file.lastModified())));
                item.setSize(AppUtils.formatFileSize(file.length()));
                item.setPath(file.getPath());
	            return true;
	        }else{
	        	return false;
	        }
        }catch(Exception e){
        	// `file` is non-null only once the target path has been built, so a failure before
        	// that point leaves nothing to delete.
        	if(file!=null && file.exists())
        		file.delete();
        	AppConfig.reportException(e);
        	return false;
        }
       
	}
	/**
	 * Returns the public Documents folder on API 19 and above, or the storage root below that, or
	 * null when storage is not mounted. The result of mkdirs is not checked, so the folder may not
	 * exist afterwards.
	 */
	public static File getStorageDirectory(Context c) {
		if (!isExternalStorageMounted()) {
			return null;
		}
		// 19 or above api

		File storageDirectory=null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		} else {
			storageDirectory = Environment.getExternalStorageDirectory();
		}
		storageDirectory.mkdirs();
		return storageDirectory;
	}
	/**
	 * Sends an empty POST to the stats server; getResponseCode is what actually sends the request,
	 * and the answer is ignored.
	 */
	public void reportVideoWatched(){
		String url = "http://" + host("stats_server", "stats.example") + "/videoWatched.htm";
            try{
            	URL base = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) base.openConnection();
                urlConnection.setReadTimeout(20000);
    			urlConnection.setConnectTimeout(20000);
    			urlConnection.setRequestMethod("POST");
    			urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.getResponseCode();
            }catch(Exception e){
            	AppConfig.reportException(e);
            }
	}
	/**
	 * Same choice of base as getStorageDirectory, plus a subfolder named after the app_name
	 * string. downloadFile writes into this folder and treats null as storage not available.
	 */
	public static File getAppDirectory(Context c) {
		String appName = c.getApplicationContext().getString(R.string.app_name);
		if (!isExternalStorageMounted()) {
			return null;
		}
		// 19 or above api

		File appDir=null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), appName);
		} else {
			appDir = new File(Environment.getExternalStorageDirectory(), appName);
		}
		appDir.mkdirs();
		return appDir;
	}

	/**
	 * Method checks if the external storage is mounted.
	 */
	public static boolean isExternalStorageMounted(){
		// Only the fully mounted state counts; any other state string returns false.
		String stat = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(stat)) {
			return true;
		}
		return false;
	}
	/**
	 * Gives the zipped result type for conversions that end in a zip. Any other or null conversion
	 * becomes ZIP, which both mapping methods accept.
	 */
	public static String getConversionType(FileItem job) {
        if (job.getConversion() != null) {
            switch (job.getConversion()){
                case "PDF2JPEG":
                    return "PDF2JPG2ZIP";
                case "PDF2DWG":
                    return "PDF2DWG2ZIP";
                case "PDF":
                    return "ZIP";
            }
        }
        return "ZIP";
    }
	/**
	 * Posts the same form fields as uploadFile to the stats server, but the file part carries no
	 * content.
	 */
	public void sendUploadInfo(FileItem item,String pushToken) {
		String attachmentName = "filedata";
		String attachmentFileName = "file";
		String crlf = "\r\n";
		String twoHyphens = "--";
		String boundary =  "acebdf13572468";
			
		HttpURLConnection urlConnection;
		String url;

		File file = new File(item.getSourcePath());
        try {
            url = "http://" + host("stats_server", "stats.example") + "/uploadinfo.htm";
            URL base = new URL(url);
            urlConnection = (HttpURLConnection) base.openConnection();
            StringBuilder postBodyBuilder = new StringBuilder();
            
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"button\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("Submit" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"conversion\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getConversion()+crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"jobID\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getJobId()+crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"theApp\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("PDFtoWord" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"platform\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append("Android" + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"devicePushToken\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append((pushToken==null?"NO_PUSH_TOKEN":pushToken) + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"originalFileName\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(item.getFileName() + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"device\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(DeviceInfo.getDeviceName() + crlf);
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\"subscribed\"" + crlf);
            postBodyBuilder.append(crlf);
            postBodyBuilder.append(1 + crlf);
            
            postBodyBuilder.append(twoHyphens + boundary + crlf);
            postBodyBuilder.append("Content-Disposition: form-data; name=\""+attachmentName+"\"; filename="+"\"" + attachmentFileName + "."+ item.getExtension()+"\"" + crlf);
            postBodyBuilder.append("Content-Type: "+getMimeType(item)+crlf);
            postBodyBuilder.append(crlf);
            String headerString = postBodyBuilder.toString();
            String footerString = crlf + twoHyphens + boundary + twoHyphens;
            
            int footerLength = footerString.getBytes().length;

            // The length covers only the header and the footer, matching the writes below, since
            // no file bytes are sent.
            int contentLength =  (headerString.getBytes().length + footerLength);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setFixedLengthStreamingMode(contentLength);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            urlConnection.setRequestProperty("Content-Length",""+contentLength);
           
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream() );
            outputStream.write(headerString.getBytes());
            // Right after the empty file part's header, the CRLF and closing delimiter end the
            // form, exactly as counted in contentLength.
            outputStream.writeBytes(crlf);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
            // Reading the response code sends the request; the code and message are not used.
            urlConnection.getResponseCode();
            urlConnection.getResponseMessage();
            
            outputStream.flush();
            outputStream.close();
        }catch (Exception e) {
        	// Failures are only printed here and not reported, and the method returns nothing
        	// either way.
        	e.printStackTrace();
        }
	}
}
