// Stand-in for the activity that Unity's Android export generates.
package com.zz.kk;

import android.app.Activity;

/**
 * Empty, unlike Unity's generated activity, which hosts the player.
 */
public class UnityPlayerActivity extends Activity {
}
