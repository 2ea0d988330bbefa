// Stand-in for the Leanplum SDK's Application base class: a plain Application.
package com.leanplum;

import android.app.Application;

public class LeanplumApplication extends Application {
}
