package com.renlevo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class MyAsyncTask extends AsyncTask<String, Integer, String>{

    /** 上传文件的服务器主机名 */
    final String hostUrl = "http://www.myhost.com";
    String FORM_TABLE_NAME = "ask?action=Chatbottom-toSay-";
    String filePath = "/mnt/sdcard/picture.jpg";
	

//AsyncTask  参数1:启动执行这个task时传进来的参数类型,参数2:中间值的类型,参数3:返回值类型

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		
        HttpClient httpclient = new DefaultHttpClient();//创建一个HttpClient对象，用来处理网络请求和响应
        HttpPost httppost = new HttpPost(hostUrl);//用HttpPost 把需要提交的表格提接组装到请求消息中发送给httppost

        File picFile = new File(filePath);//拿到图片文件

        MultipartEntity multipartEntity = new MultipartEntity();

        ///将数据放到位图中，对其进行压缩
        Bitmap photoBM = BitmapFactory.decodeFile(filePath);
        if(photoBM == null)
        {
            return null;
        }
        ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
        boolean successCompress = photoBM.compress(Bitmap.CompressFormat.JPEG,80, photoBao);
        if(!successCompress)
        {
            return null;
        }

        ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(),"android.jpg");
        photoBM.recycle();
        photoBM = null;
        multipartEntity.addPart(FORM_TABLE_NAME,byteArrayBody);
		/**
         * 添加上传文件相应信息的表头
		 * 参数1 ：表单名,
		 * 参数2 ：主体，图片文件压缩后得到的字节数组内容
		 * */

        httppost.setEntity(multipartEntity);
        try {
            HttpResponse httpResponse = httpclient.execute(httppost);
           int ret =  httpResponse.getStatusLine().getStatusCode();
            String rsp = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
          if(ret == HttpStatus.SC_OK )
               {
                    result = "success";
               }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(httpclient != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
		return result;//成功时返回success，否则返回null
	}
	/**
	 * 在UI主线程中处理后台异步任务的结果
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        if("success".equals(result))
        {
        }

	}
}
