/*
 * Downloads an update package from a URL and hands it to the system installer, showing progress on
 * a dialog-style screen. startAsDialog packs the URL and a title into fragment arguments and opens
 * DialogFromFragmentActivity, which creates this fragment; onCreateView shows the title, and
 * onActivityCreated starts UpdateTask with the URL. The task streams the response into a file, on
 * external storage when it is mounted writable and otherwise in app-private storage, publishing
 * percent progress as it goes. Back on the UI thread it checks that the file parses as a package
 * with this app's package name before opening the install screen.
 */
package com.belvedor.checkupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AutoUpdateFragment extends Fragment {
    private ProgressBar progress;
    private TextView textTip;
    private TextView textRatio;
    private TextView textViewTitle;
    private String apkUrl;
    /**
     * Arguments are captured in onCreateView and read again in onActivityCreated, so onCreateView
     * must run first; startAsDialog is the code shown that sets both keys.
     */
    private Bundle bundle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_autoupdate, container, false);
        progress=v.findViewById(R.id.progressBarDownload);
        textTip=v.findViewById(R.id.textViewUpdateTip);
        textRatio=v.findViewById(R.id.textViewRatio);
        textViewTitle = v.findViewById(R.id.textViewTitle);

        bundle=getArguments();
        String appName = bundle.getString("appName");
        textViewTitle.setText(appName);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The download starts here, once the host activity exists; doInBackground still checks
        // getActivity because the fragment can detach before the task runs.
        apkUrl= bundle.getString("apk_url_key");
        new UpdateTask().execute(apkUrl);
    }

    private class UpdateTask extends AsyncTask<String, Integer, Boolean>{
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private String saveApkPath;
        private String errorMsg;
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread for each publishProgress call, and values[0] is a percent from
            // 0 to 100.
            progress.setProgress(values[0]);
            textRatio.setText(values[0]+"%");
        }
        @Override
        @SuppressLint("NewApi")
        protected Boolean doInBackground(String... params) {

            String apkUrl=params[0];
            Activity activity=getActivity();
            if(activity==null)return false;

            int length;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(apkUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                // This is -1 when the server sends no Content-Length, and in that case no progress
                // is published.
                length = conn.getContentLength();//文件大小
                InputStream is = conn.getInputStream();

                try {
                    FileOutputStream fos;
                    //判断SDCard存在并且可读写
                    boolean mExternalStorageAvailable  ;
                    boolean mExternalStorageWriteable ;
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable =  mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }
                    // Only the fully mounted state leads to external storage; read-only and every
                    // other state fall through to the private files directory.
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {

                        File dirDownload;
                        // From API 8 the per-app external downloads directory comes from
                        // getExternalFilesDir; older versions build the same
                        // Android/data/<package>/files/Download path by hand and create it if
                        // absent.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
                            dirDownload=activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        }
                        else{
                            File appFolder= Environment.getExternalStorageDirectory();
                            String apppackage="com.talrerix.unknownpackage";
                            try{
                                PackageInfo pi=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                apppackage=pi.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.e("autoUpdate", e.getLocalizedMessage(), e);
                            }
                            String pathDownload=appFolder.getAbsolutePath()+"/Android/data/"+apppackage+"/files/Download";
                            dirDownload=new File(pathDownload);
                            if(!dirDownload.exists()) dirDownload.mkdirs();
                        }

                        // The name is fixed, so each download overwrites the previous file.
                        File apkFile=new File(dirDownload,"__autoupdate.apk");
                        saveApkPath=apkFile.getAbsolutePath();
                        fos=new FileOutputStream(apkFile);

                    } else {
                        File fileDir=activity.getFilesDir();//返回的是：/data/data/<application package>/files 目录，该特定目录的路径是固定的，而且对我们来说非常熟悉，该目录存放的只有本应用可见的文件，SD卡里的文件无法访问该目录的文件。
                        saveApkPath=new File(fileDir,"__autoupdate.apk").getAbsolutePath();
                        // World-readable mode lets the package installer, a separate app, open a
                        // file kept in this app's private directory.
                        fos=activity.openFileOutput("__autoupdate.apk", Context.MODE_WORLD_READABLE);
                    }

                    int count = 0;
                    try {
                        byte[] buf = new byte[1024];
                        // The loop also ends when the task is cancelled; control then falls to
                        // return false with errorMsg still null.
                        do
                        {

                            int numread = is.read(buf);
                            count += numread;
                            // Float division keeps the fraction: with length 2048 and count 1024,
                            // percent is 0.5 * 100 = 50, whereas integer division would give 0.
                            // When length is -1 the result is negative, which is why publishing is
                            // guarded by length > 0.
                            int percent = (int) (((float) count / length) * 100);
                            //更新进度，文件大小未知时不显示
                            if (length > 0) publishProgress(percent);
                            // A read of -1 marks the end of the stream and returns true; the
                            // finally blocks still close the output and input streams on the way
                            // out.
                            if(numread <= 0){
                                //下载完成通知安装
                                return true;
                            }
                            fos.write(buf,0,numread);
                        } while (this.isCancelled()==false);//点击取消就停止下载
                    } finally {
                        fos.close();
                    }
                }
                finally {
                    is.close();
                }
            } catch (MalformedURLException e) {
                // The message is kept for onPostExecute, which appends it to the failure text.
                errorMsg=e.getMessage();
            }
            catch (IOException e) {
                errorMsg=e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Returns early if the fragment detached during the download, since updating views and
            // starting an activity both need an attached activity.
            Activity activity=getActivity();
            if(activity==null)return;
            if(result){
                // Progress is set to 100 here because nothing was published when the length was
                // unknown.
                progress.setProgress(100);
                textRatio.setText("100%");
                File apkfile=new File(saveApkPath);
                if(apkfile.exists()){//得到安装文件名
                    // getPackageArchiveInfo returns null for a file that is not a parseable
                    // package, and the name check rejects a package for another app; either way
                    // the file is deleted and an invalid-package message is shown.
                    PackageInfo archiveInfo=activity.getPackageManager().getPackageArchiveInfo(saveApkPath, 0);
                    if(archiveInfo!=null && activity.getPackageName().equals(archiveInfo.packageName)){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // A file URI with the package MIME type makes the system open its
                        // installer for the downloaded file.
                        i.setDataAndType(Uri.parse("file://"+saveApkPath),"application/vnd.android.package-archive");
                        startActivity(i);
                    }
                    else{
                        apkfile.delete();
                        textTip.setText("下载失败，安装包无效");
                    }
                }
            }
            else{
                textTip.setText("下载失败，"+errorMsg);
            }
        }
    }
    /**
     * The two argument keys set here are the ones onCreateView and onActivityCreated read.
     */
    public static void startAsDialog(Context context,String apkUrl,String appName) {
        Bundle bundle=new Bundle();
        bundle.putString("apk_url_key",apkUrl);
        bundle.putString("appName", appName);
        DialogFromFragmentActivity.startNewFragment(context, AutoUpdateFragment.class, bundle);
    }
}
