/*
 * Serves as the base activity for the game's screens. It adds a two-item options menu plus helpers
 * that force a display density and read the app version. Choosing new game clears the default
 * shared preferences and restarts from the intro. Choosing feedback opens an email chooser whose
 * subject carries the app name and version.
 */
package com.quatabex.weedfarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

public class GameActivity extends Activity {
	public static final int OPTION_MENU_ITEM_NEW_GAME = 0;
	public static final int OPTION_MENU_ITEM_FEEDBACK = 1;

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );

		menu.add( 0, OPTION_MENU_ITEM_NEW_GAME, 0, R.string.new_game ).setIcon( android.R.drawable.ic_menu_add );
		// Feedback's own id doubles as its order value, which places it after new game.
		menu.add( 0, OPTION_MENU_ITEM_FEEDBACK, OPTION_MENU_ITEM_FEEDBACK, R.string.feedback ).setIcon( android.R.drawable.ic_menu_help );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = false;
		switch ( item.getItemId() ) {

		case OPTION_MENU_ITEM_NEW_GAME: {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this ).edit();
			// Removes every value in the default shared preferences; commit writes synchronously,
			// so the intro starts from the cleared values.
			editor.clear().commit();
			onResume();

			// The intro is launched and this screen finished, so pressing back does not return to
			// it.
			startActivity( new Intent( getApplicationContext(), ComixIntro.class ) );
			finish();

			result = true;
			break;
		}

		case OPTION_MENU_ITEM_FEEDBACK: {
			Intent sendIntent = new Intent( Intent.ACTION_SEND );

			// This MIME type limits the chooser to apps that handle email messages.
			sendIntent.setType( "message/rfc822" );

			sendIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { "feedback@developer.example" } );

			sendIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.app_name ) + " " + getVersion( this ) + " " + getString( R.string.feedback ) );

			sendIntent.putExtra( Intent.EXTRA_TEXT, "" );
			startActivity( Intent.createChooser( sendIntent, getString( R.string.app_name ) ) );
			
			result = true;
			break;
		}
		
		default:
			// Unknown ids fall through to the framework's handling.
			result = super.onOptionsItemSelected( item );
			break;
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void initDisplay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Configuration conf = getResources().getConfiguration();

		// Force a density bucket chosen from the screen height
		if ( dm.heightPixels <= 480 + 160 ) {
			dm.density = 1f;
			dm.scaledDensity = 1f;
			dm.densityDpi = 160;
		} else if ( dm.heightPixels <= 800 + 160 ) {
			dm.density = 1.5f;
			dm.scaledDensity = 1.5f;
			dm.densityDpi = 240;
		} else if ( dm.heightPixels <= 1120 + 160 ) {
			dm.density = 2f;
			dm.scaledDensity = 2f;
			dm.densityDpi = 320;
		} else if ( dm.heightPixels <= 1440 + 160 ) {
			dm.density = 2.5f;
			dm.scaledDensity = 2.5f;
			dm.densityDpi = 400;
		} else if ( dm.heightPixels <= 1760 + 160 ) {
			dm.density = 3f;
			dm.scaledDensity = 3f;
			dm.densityDpi = 480;
		} else if ( dm.heightPixels <= 2400 + 160 ) {
			dm.density = 4f;
			dm.scaledDensity = 4f;
			dm.densityDpi = 640;
		}
		// The configuration's densityDpi field only exists from API 17, hence the guard.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			conf.densityDpi = dm.densityDpi;

		// Pushes the changed metrics into the resources so later lookups use the forced density.
		getResources().updateConfiguration( conf, dm );
	}
	
	public String getVersion( final Context context ) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA );
			version = packageInfo.versionName;
		} catch ( final PackageManager.NameNotFoundException e ) {
			version = "";
		}
		return version;
	}
}
