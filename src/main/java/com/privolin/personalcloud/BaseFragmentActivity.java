package com.privolin.personalcloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Base of the support-v4 activities: the wait dialog and the toast that MainFragment has too.
 */
public class BaseFragmentActivity extends FragmentActivity
{
    ProgressDialog dialog;

    public void showToast(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public void showWait(Context context)
    {
        dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.wait));
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.show();
    }

}
