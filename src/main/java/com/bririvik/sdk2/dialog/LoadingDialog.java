/*
 * Dialog whose only content is a ProgressBar spinner, styled by the host app's PictoLoadingWheel
 * style resource; create() applies the title, cancel behaviour and listener, then adds the
 * wrap-content spinner.
 */
package com.bririvik.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

	public static LoadingDialog create(Context context, CharSequence title,
            CharSequence message,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        
        ProgressBar pb = new ProgressBar(context);
        
        dialog.addContentView(pb, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                
        return dialog;
	}
	
	public LoadingDialog(Context context) {
		// The style is found by name; if it is absent, getIdentifier returns 0 and Dialog falls
		// back to its default theme.
		super(context, context.getResources().getIdentifier("PictoLoadingWheel", "style", context.getPackageName()));
	}
	
}
