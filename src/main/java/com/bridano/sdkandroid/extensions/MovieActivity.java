/*
 * Hosts the ad player: it reads the campaign, settings and an optional enter animation from the
 * intent extras. On first creation only, it adds the player fragment to the back stack. Layouts,
 * ids and animations are looked up by resource name at run time. A back press lets the top
 * fragment react, then closes the activity.
 */
package com.bridano.sdkandroid.extensions;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridano.sdkandroid.core.BaseFragment;
import com.bridano.sdkandroid.core.Campaign;
import com.bridano.sdkandroid.core.SettingsApp;

public class MovieActivity extends FragmentActivity {

    public static final String FRAGMENT_LANDING_TAG = "landingFragment";
    private static final String FRAGMENT_PLAYER_TAG = "playerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BaseFragment playerFragment;

        setContentView(getResources().getIdentifier("vc__activity_movie", "layout", getPackageName()));

        Bundle b = getIntent().getExtras();
        Campaign campaign = null;
        SettingsApp settingsApp = null;
        // -1 marks "no animation given" and triggers the fade fallback below.
        int animation = -1;

        if (b != null) {
            campaign = (Campaign) b.getSerializable(BaseFragment.ARG_CAMPAIGN);
            animation = b.getInt(BaseFragment.ARG_ANIMATION, -1);
            settingsApp = (SettingsApp) b.getSerializable(BaseFragment.ARG_SETTINGS);
        }

        // On recreation, the fragment manager restores the fragment itself, so adding it here
        // again would stack a second player.
        if (savedInstanceState == null) {
            playerFragment = PlayerFragment.newInstance(campaign, settingsApp);

            XmlResourceParser parser = null;
            try
            {
                // The given animation id is checked by actually loading it; -1, missing resources,
                // a null parser or a NotFoundException all fall back to vc__fade, and the finally
                // block closes any parser opened.
                if (animation == -1
                        || getApplicationContext() == null || getApplicationContext().getResources() == null
                        || (parser = getApplicationContext().getResources().getAnimation(animation)) == null) {
                    animation = getResources().getIdentifier("vc__fade", "anim", getPackageName());
                }
            } catch (Resources.NotFoundException e) {
                animation = getResources().getIdentifier("vc__fade", "anim", getPackageName());
            } finally {
                if (parser != null)
                    parser.close();
            }

            // Added under the player tag and pushed on the back stack, so onBackPressed can find
            // it by the entry's name.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(animation,
                            getResources().getIdentifier("vc__slide_out_left", "anim", getPackageName()))
                    .add(getResources().getIdentifier("vc__container", "id", getPackageName()), playerFragment, FRAGMENT_PLAYER_TAG).addToBackStack(FRAGMENT_PLAYER_TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        String currentTag;
        BaseFragment currentFragment;

        // With an empty back stack the press is ignored; otherwise the top entry's name is used as
        // the fragment tag, so doBack runs before the pop and the finish.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            currentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
            currentFragment.doBack();
            super.onBackPressed();
            this.finish();
        }
    }
}
