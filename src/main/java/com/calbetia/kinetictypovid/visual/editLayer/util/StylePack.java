/*
 * Holds one text style (font, colours, shadow, size, animation class and display sentence class)
 * and builds the preset lists offered for picking fonts and styles. The font and style getters
 * cache their lists in static fields and rebuild them when the project's analysed language code
 * changes. Codes beginning with "he" or "iw" select the Hebrew presets. The Hebrew and general
 * font lists share one cache field and one remembered code, and the two style lists do the same.
 * Colours are stored as strings, and an empty string stands for a default chosen by each colour
 * getter.
 */
package com.calbetia.kinetictypovid.visual.editLayer.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import c.d.a.a.p;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;

import java.util.ArrayList;
import java.util.List;

public class StylePack implements Cloneable {

    public  String fontName  = "";
    public String aniamtionStyleClass;
    public String implemantingDisplaySentenceClass;
    public DisplaySentence.SplitLineType splitLineType;
    /**
     * Colour strings are turned into ints by the getters below through Color.parseColor; empty
     * means that getter's default.
     */
    public String  fillColor = "";
    public String  borderColor = "";
    public String  emphasizedColor = "";
    public boolean showborder = false;
    public boolean showFillShadow = false;
    public boolean ishighLighted = true;
    public String  packName;
    public boolean isFixFont  = false;
    /**
     * Language the cached font lists were built for; compared by reference, so an equal string held in
     * another object also rebuilds the list.
     */
    private static String languageCode = "";
    /**
     * Language the cached style list was built for; both style getters read and write it.
     */
    private static String styleLanguageCode = "";
    public float textSize;
    public boolean isAnimated;

    public String shadowColor = "";
    public float shadow_distance = 0;
    public float shadowRadX = 0;
    public float shadowRadY = 0;
    public String backgroundColor = "";
    public Rect textLocation;
    public float fixTextSizeHeightRelation;
    /**
     * transient keeps both paints out of Java serialisation; they are reached through the
     * accessors at the end of the class.
     */
    @p
    private transient Paint fillPaint;
    @p
    private transient Paint borderPaint;

    /**
     * Callers get the cached list itself, so changing an entry changes it for every later caller
     * until the list is rebuilt.
     */
    static List<StylePack> stylePackList;
    static List<StylePack> fontPackList;

    /**
     * Returns the font presets for the project's language. Hebrew codes go to getHebrewFontList;
     * otherwise six general presets are built on first use, or whenever the project's code differs
     * from the remembered one.
     */
    public static List<StylePack> getFontPckList() {
        try {
            if (ProjectManager.getInstance().getProject() != null && ProjectManager.getInstance().getProject().analizedLanguageCode != null) {
                if (ProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("he") || ProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("iw")) {
                    return getHebrewFontList();
                }
            }
        } catch (Exception ex) {
            // If checking the language fails, the error is logged and the general list is returned
            // instead.
            AppLogger.getInstance().logError("getStylePckList", ex);
        }
        // With no project open the cached list is kept; only a null cache forces a build then,
        // recorded against the default language code.
        if (fontPackList== null || (ProjectManager.getInstance().getProject() != null &&  languageCode != ProjectManager.getInstance().getProject().analizedLanguageCode) ) {
            languageCode = (ProjectManager.getInstance().getProject() != null) ? ProjectManager.getInstance().getProject().analizedLanguageCode : ProjectManager.getInstance().getDefaultLanguageCode();
            fontPackList = new ArrayList<>();
            // Only the first and last presets carry a non-zero shadow, with distances 5 and 1; the
            // others set zero offsets and distance.
            StylePack stylePck = new StylePack();

            stylePck.fontName = "Anton-Regular";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = -0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 5f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "roboto";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "atwriter";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Bangers-Regular";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName= "IndieFlower";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName= "LuckiestGuy";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            fontPackList.add(stylePck);
        }

        return fontPackList;
    }


    /**
     * Builds seven Hebrew font presets into the same cache field the general list uses, so moving
     * between a Hebrew and a non-Hebrew project rebuilds the cache. Only the first and sixth
     * presets get a shadow colour and offsets. The rest keep the empty shadow colour, which
     * getShadowColorInt turns into transparent.
     */
    public static List<StylePack> getHebrewFontList() {
        if (fontPackList== null || languageCode != ProjectManager.getInstance().getProject().analizedLanguageCode) {
            languageCode = ProjectManager.getInstance().getProject().analizedLanguageCode;
            fontPackList = new ArrayList<>();
            StylePack stylePck = new StylePack();

            stylePck.fontName = "Assistant-Bold";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            fontPackList.add(stylePck);

            stylePck = new StylePack();
            stylePck.fontName = "roboto";

            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;

            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Bellefair-Regular";
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Rubik-Black";
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "AmaticSC-Regular";
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName= "SuezOne-Regular";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            fontPackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName= "MiriamLibre-Regular";

            fontPackList.add(stylePck);
        }

        return fontPackList;
    }

    /**
     * Builds five Hebrew style presets, each pairing a font with an animation style name, a
     * display sentence class name and a pack name.
     */
    public static List<StylePack> getHebrewStylePckList() {
        // Tracks its own language code, apart from the font lists.
        if (stylePackList== null || styleLanguageCode != ProjectManager.getInstance().getProject().analizedLanguageCode) {
            styleLanguageCode = ProjectManager.getInstance().getProject().analizedLanguageCode;
            stylePackList = new ArrayList<>();
            StylePack stylePck = new StylePack();

            stylePck.fontName = "Assistant-Bold";

            stylePck.aniamtionStyleClass = "STEPS";
            stylePck.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            stylePck.packName = "STEPS";
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Bellefair-Regular";
            stylePck.aniamtionStyleClass = "TYPER";
            stylePck.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            stylePck.packName = "Typewriter";
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "noot-aj";
            stylePck.aniamtionStyleClass = "SCALE";
            stylePck.implemantingDisplaySentenceClass = "ScalingLineSentence";
            stylePck.packName = "Comics";
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Assistant-Bold";
            stylePck.aniamtionStyleClass = "SLIDO";
            stylePck.implemantingDisplaySentenceClass = "SlidingSentence";
            stylePck.packName = "Bold";
            stylePackList.add(stylePck);

            stylePck = new StylePack();
            stylePck.fontName= "SuezOne-Regular";
            stylePck.aniamtionStyleClass = "WORDI";
            stylePck.implemantingDisplaySentenceClass = "BigWordsSentence";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            stylePck.packName = "WORD";
            stylePackList.add(stylePck);
        }

        return stylePackList;
    }

    /**
     * Follows the same steps as getFontPckList for style presets. Hebrew codes get
     * getHebrewStylePckList; otherwise five general presets are built into the shared style cache,
     * keyed on styleLanguageCode.
     */
    public static List<StylePack> getStylePckList() {
        try {
            if (ProjectManager.getInstance().getProject() != null && ProjectManager.getInstance().getProject().analizedLanguageCode != null) {
                if (ProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("he") || ProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("iw")) {
                    return getHebrewStylePckList();
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logError("getStylePckList", ex);
        }
        // As with fonts, an open project whose code differs forces a rebuild, while no project
        // keeps any existing list.
        if (stylePackList== null || (ProjectManager.getInstance().getProject() != null &&  styleLanguageCode != ProjectManager.getInstance().getProject().analizedLanguageCode) ) {
            styleLanguageCode = (ProjectManager.getInstance().getProject() != null) ? ProjectManager.getInstance().getProject().analizedLanguageCode : ProjectManager.getInstance().getDefaultLanguageCode();
            stylePackList = new ArrayList<>();
            StylePack stylePck = new StylePack();
            stylePck.fontName = "Anton-Regular";
            stylePck.aniamtionStyleClass = "STEPS";
            stylePck.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            stylePck.packName = "Regular";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = -0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 5f;
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "atwriter";
            stylePck.aniamtionStyleClass = "TYPER";
            stylePck.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            stylePck.packName = "Typewriter";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Bangers-Regular";
            stylePck.aniamtionStyleClass = "SCALE";
            stylePck.implemantingDisplaySentenceClass = "ScalingLineSentence";
            stylePck.packName = "Comics";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName = "Anton-Regular";
            stylePck.aniamtionStyleClass = "SLIDO";
            stylePck.implemantingDisplaySentenceClass = "SlidingSentence";
            stylePck.packName = "Bold";
            stylePck.shadowRadX = 0f;
            stylePck.shadowRadY = 0f;
            stylePck.shadow_distance = 0f;
            stylePackList.add(stylePck);
            stylePck = new StylePack();
            stylePck.fontName= "LuckiestGuy";
            stylePck.aniamtionStyleClass = "WORDI";
            stylePck.implemantingDisplaySentenceClass = "BigWordsSentence";
            stylePck.shadowColor = "#000000";
            stylePck.shadowRadX = 0.05f;
            stylePck.shadowRadY = 0.05f;
            stylePck.shadow_distance = 1f;
            stylePck.packName = "WORD";
            stylePackList.add(stylePck);
        }

        return stylePackList;
    }

    /**
     * Empty means yellow. Any other value goes to Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public int getEmphasizedColorInt() {
        if ("".equals(emphasizedColor))
            return Color.YELLOW;

        return Color.parseColor(emphasizedColor);
    }
    /**
     * Empty means white.
     */
    public int getFillColorInt() {
        if ("".equals(fillColor))
            return Color.WHITE;

        return Color.parseColor(fillColor);
    }
    /**
     * Empty means transparent, as it does for the background and shadow colours below.
     */
    public int getBorderColorInt() {
        if ("".equals(borderColor))
            return Color.TRANSPARENT;

        return Color.parseColor(borderColor);
    }


    public int getBackgroundColorInt() {
        if ("".equals(backgroundColor))
            return Color.TRANSPARENT;

        return Color.parseColor(backgroundColor);
    }

    public int getShadowColorInt() {
        if ("".equals(shadowColor))
            return Color.TRANSPARENT;

        return Color.parseColor(shadowColor);
    }

    /**
     * Keeps only the red, green and blue bytes, so alpha is dropped: 0xFF336699 and 0x80336699
     * both give "#336699". Zero is special-cased to "#00ffffff", the only result carrying an alpha
     * byte.
     */
    public static String hexIntColor(int intColor) {
        if (intColor == 0)
            return "#00ffffff";

        return String.format("#%06X", (0xFFFFFF & intColor));
    }

    /**
     * Returns the shallow copy made by Object.clone, so the copy shares textLocation and both
     * paints with this pack. Any exception is swallowed and null is returned.
     */
    public StylePack clon() {
        StylePack retVal = null;
        try {
            retVal = (StylePack) this.clone();
        } catch (Exception ex) {

        }

        return retVal;
    }

    /**
     * Because the class implements Cloneable, super.clone() copies the fields instead of throwing
     * CloneNotSupportedException.
     */
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    /**
     * Copies the fill, border, emphasized and background colour strings; the shadow colour is left
     * to copyShadowFrom.
     */
    public void copyColorFrom(StylePack saveStyle) {
        fillColor = saveStyle.fillColor;
        borderColor = saveStyle.borderColor;
        fillColor = saveStyle.fillColor;
        emphasizedColor =saveStyle.emphasizedColor;
        backgroundColor = saveStyle.backgroundColor;
    }

    /**
     * Copies the shadow colour, distance and both offsets, leaving every other field alone.
     */
    public void copyShadowFrom(StylePack saveStyle) {
        shadowColor = saveStyle.shadowColor;
        shadow_distance = saveStyle.shadow_distance;
        shadowRadX = saveStyle.shadowRadX;
        shadowRadY =saveStyle.shadowRadY;
    }

    /**
     * Returns whatever was last set; the class itself never creates this paint.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }
}
