/* Stand-in for the unserved com.liys.dialoglib library: a small dialog over a layout (stubs/). */
package com.liys.dialoglib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows one inflated layout as its content view on a transparent window background.
 * show / dismiss / isShowing are Dialog's own.
 */
public class LDialog extends Dialog {

    private final View content;

    private LDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LDialog newInstance(Context context, int layoutId) {
        return new LDialog(context, layoutId);
    }

    /** Window gravity; a bottom gravity also stretches the window to the full width. */
    public LDialog setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return this;
    }

    /** Sets the same listener on each of the given views of the content (missing ids are ignored). */
    public LDialog setOnClickListener(DialogOnClickListener listener, int... viewIds) {
        if (viewIds == null) {
            return this;
        }
        for (int id : viewIds) {
            View view = content.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener == null ? null : v -> listener.onClick(v, this));
            }
        }
        return this;
    }

    public <T extends View> T getView(int viewId) {
        return content.findViewById(viewId);
    }

    public interface DialogOnClickListener {
        void onClick(View v, LDialog lDialog);
    }
}
