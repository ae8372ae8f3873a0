/*
 * Static helpers that start or stop a Service subclass by class through the AQuery context, with
 * an optional action and string extras. onBind returns null, so these services can only be
 * started, not bound.
 */
package com.drabero.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.androidquery.util.AQUtility;

public abstract class BaseService extends Service
{
    public static void startService(Class ownerClass)
    {
        // With a null action no action is set, and the empty varargs add no extras.
        startService(ownerClass, null);
    }

    public static void startService(Class ownerClass, String action, String... params)
    {
        Intent intent = new Intent().setClass(AQUtility.getContext(), ownerClass);
        if (action != null && action.length() > 0)
        {
            intent.setAction(action);
        }
        // params 按 key, value 成对传入
        for (int i = 0; i < params.length - 1; i += 2)
        {
            intent.putExtra(params[i], params[i + 1]);
        }
        AQUtility.getContext().startService(intent);
    }

    public static void stopService(Class ownerClass)
    {
        AQUtility.getContext().stopService(new Intent().setClass(AQUtility.getContext(), ownerClass));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
