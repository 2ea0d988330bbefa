/*
 * Application class that takes all its setup from LeanplumApplication.
 */
package com.dalsavia.games.singisking;

import com.leanplum.LeanplumApplication;

public class LeanplumSetup extends LeanplumApplication {
}
