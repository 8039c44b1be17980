/*
 * Parsing runs on a thread the constructor starts at once, and the matching entry is published
 * through volatile fields that the getters read from any thread. Callers join that thread through
 * waitTaskDone before relying on the getters, which until then may report no entry.
 * initCameraMenuOptionInfo turns the published key, sizes and default into a menu option, and
 * release drops the option, sizes, context and thread handle.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.oppo.camera.ui.menu.CameraMenuOptionInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads this package's picture-size settings (res/xml/picture_size_settings.xml) off the calling
 * thread and keeps the entry of one project: its preference key, its default size and the sizes
 * it offers. A project without an entry keeps the camera's stock picture-size option.
 */
public class loadXML {

    private static final String TAG = "loadXML";
    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";

    private Context mContext = null;
    private final String mProjectName;
    private Thread mLoadTask = null;
    private volatile String mKey = null;
    private volatile String mDefaultValue = null;
    private volatile String[] mSizes = null;
    private CameraMenuOptionInfo mCameraMenuOptionInfo = null;

    public loadXML(Context packageContext, String projectName) {
        mContext = packageContext;
        mProjectName = projectName;
        // Resources are taken here on the calling thread, so the load thread never reads mContext,
        // which release may clear.
        final Resources res = packageContext.getResources();
        mLoadTask = new Thread(new Runnable() {
            @Override
            public void run() {
                loadProject(res);
            }
        }, TAG);
        mLoadTask.start();
    }

    private void loadProject(Resources res) {
        XmlResourceParser parser = res.getXml(res.getIdentifier(
                "picture_size_settings", "xml", PACKAGE_NAME));
        try {
            boolean inProject = false;
            String key = null;
            String defaultValue = null;
            List<String> sizes = new ArrayList<String>();
            // Each project start tag resets inProject, key and default, so for projectName "A" a
            // preceding project "B" is overwritten when "A" opens, and B's sizes are skipped
            // because inProject is false.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "project".equals(parser.getName())) {
                    inProject = mProjectName != null
                            && mProjectName.equals(parser.getAttributeValue(null, "name"));
                    key = parser.getAttributeValue(null, "key");
                    defaultValue = parser.getAttributeValue(null, "default");
                } else if (event == XmlPullParser.START_TAG && inProject && "size".equals(parser.getName())) {
                    // nextText moves the parser to the size's end tag; trim turns " 4:3 " into
                    // "4:3".
                    sizes.add(parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && inProject && "project".equals(parser.getName())) {
                    mSizes = sizes.toArray(new String[sizes.size()]);
                    mDefaultValue = defaultValue;
                    // Set last: isNeedSettingMenu reads the key, so the entry is whole once it shows.
                    mKey = key;
                    // Later projects are left unread, so if a name appears twice its first entry
                    // wins.
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "loadProject(), bad picture size settings", e);
        } catch (IOException e) {
            Log.e(TAG, "loadProject(), cannot read picture size settings", e);
        } finally {
            parser.close();
        }
        // With no match, or a parse error before the match closes, mKey stays null and
        // isNeedSettingMenu returns false.
        Log.v(TAG, "loadProject(), project = " + mProjectName + ", key = " + mKey);
    }

    public void waitTaskDone() {
        Thread task = mLoadTask;
        if (task != null) {
            try {
                // An interrupt ends the wait early, so the fields may still be unset when this
                // returns.
                task.join();
            } catch (InterruptedException e) {
                Log.v(TAG, "waitTaskDone(), InterruptedException");
            }
        }
    }

    /**
     * Whether the project has an entry, as read so far.
     */
    public boolean isNeedSettingMenu() {
        return mKey != null;
    }

    public String getKey() {
        return mKey;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Builds the settings-menu option from the project's entry, with its title from this package.
     */
    public void initCameraMenuOptionInfo() throws PackageManager.NameNotFoundException {
        Resources res = mContext.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
        String title = res.getString(res.getIdentifier("picture_size_title", "string", PACKAGE_NAME));
        // mSizes serves as both the shown entries and the stored values; the fields hold the entry
        // only once the load has finished with a match.
        mCameraMenuOptionInfo = new CameraMenuOptionInfo(mKey, title, mSizes, mSizes, mDefaultValue);
    }

    public CameraMenuOptionInfo getCameraMenuOptionInfo() {
        return mCameraMenuOptionInfo;
    }

    public void release() {
        // With mLoadTask cleared, a later waitTaskDone returns without waiting; mKey and
        // mDefaultValue stay readable.
        mCameraMenuOptionInfo = null;
        mSizes = null;
        mLoadTask = null;
        mContext = null;
    }
}
