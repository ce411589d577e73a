/*
 * A bare View that only stores one updateFromHandler callback, passed to registeredRedraw, whose
 * method takes a single boolean.
 */
package ru.garvera.hc;

import android.content.Context;
import android.view.View;

public class HCView extends View
{

    private updateFromHandler mUpdateFromHandler;

    public HCView(Context context)
    {
        super(context);
    }

    public void registeredRedraw(updateFromHandler updateFromHandler)
    {
        mUpdateFromHandler = updateFromHandler;
    }

    public interface updateFromHandler
    {
        void update(boolean set);
    }
}
