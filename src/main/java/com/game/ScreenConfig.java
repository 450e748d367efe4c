package com.game;

import android.content.Context;
import android.content.res.Resources;

/**
 * Singleton Facade for screen configuration in all sprite classes in this project.
 */
public class ScreenConfig {

    /**
     * Created on the first getInstance call.
     */
    private static ScreenConfig instance = null;
    private Context context = null;
    private Resources resources = null;
    private boolean scalingEnabled = false;
    /**
     * GameView sets both; they stay 1.0 except for unlisted screen widths.
     */
    private float widthScale, heightScale; //For stretching sprites to match screen visuals
    private int densityLevel = 0;
    private ScreenConfig() {
    }

    /** Retrieve singleton instance */
    public static ScreenConfig getInstance() {
        if(instance == null) {
            instance = new ScreenConfig();
        }
        return instance;
    }

    /** @return integer dimension pixel size from id, specified in xml files */
    public int getDimensionPx(int id) {
        // Requires setContext first. The float pixel value is truncated.
        return (int) context.getResources().getDimension(id);
    }

    /** @return Drawable id for id given as parameter, prefixed with the density prefix */
    public int getDrawableId(String id) {
        // The resource name is the density prefix plus id, e.g. "hdpi_" + "button" gives
        // "hdpi_button". getIdentifier returns 0 when no such resource exists.
        return resources.getIdentifier(getDensityPrefix() + id, "drawable", "com.AldeBex");
    }

    /** @param widthScale the widthScale to set */
    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    /** @param c the context supplied by active activity. */
    public void setContext(Context c) {
        context = c;
    }

    /** @param c the resources associated with the context by active activity. */
    public void setResources(Resources c) {
        resources = c;
    }

    /** @param densityLevel the level of density as defined in the settings */
    public void setDensityLevel(int densityLevel) {
        this.densityLevel = densityLevel;
    }

    public void setScalingEnabled(boolean flag) {
        scalingEnabled = flag;
    }

    public Context getContext() {
        return context;
    }


    /** @return int dimension pixel size from id, scaled by the width scale unless the density level is 0 */ 
    public int scaleWidth(int id) {
        int descaled = getDimensionPx(id);
        // Level 0 returns the raw value; otherwise it is multiplied by 1.5 times widthScale.
        // Example: 40 px at scale 1.0 gives 60, and at scale 1.5 gives 90.
        return (densityLevel != 0) ? (int) (descaled * 3 * getWidthScale() / 2.0f) : descaled;
    }

    /** @return the resources */
    public Resources getResources() {
        return resources;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refused so the singleton cannot be duplicated.
        throw new CloneNotSupportedException();
    }

    /** @return the widthScale */
    public float getWidthScale() {
        return widthScale;
    }

    /** @return int dimension pixel size from id, scaled by the height scale unless the density level is 0 */
    public int scaleHeight(int id) {
        int descaled = getDimensionPx(id);
        return (densityLevel != 0) ? (int) (descaled * 3 * getHeightScale() / 2.0f) : descaled;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public int getDensityLevel() {
        return densityLevel;
    }

    /** @return appropriate string associated with configured density level */
    public String getDensityPrefix() {
        String density;
        // Only level 0 uses the mdpi set; levels 1 and 2 share the hdpi set.
        if(densityLevel == 0) {
            density = "mdpi_"; 
        } else {
            density = "hdpi_"; 
        }
        return density; 
    }
}
