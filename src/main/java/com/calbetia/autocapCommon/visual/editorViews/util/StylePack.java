/*
 * Holds one caption style: font, animation and renderer class names, color strings, shadow and
 * background settings, plus runtime Paint objects. The get...ColorInt methods turn color strings
 * into Android color ints, each with its own fallback when unset, and hexIntColor goes the other
 * way. Static builders create the built-in style and font packs and cache them in static lists
 * shared by all callers. A list is rebuilt when the current project's analyzed language code no
 * longer matches the code it was built for. Hebrew projects get their own style and font lists and
 * Russian or Ukrainian ones their own font list, all written into the same static fields.
 */
package com.calbetia.autocapCommon.visual.editorViews.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.ABTest.ABTestModel;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StylePack implements Cloneable {

    public String packName;
    /**
     * Runtime paints, transient so Java serialization skips them. They start null, change only
     * through the setters at the end, and a clone shares the same Paint objects with its source.
     */
    @JsonIgnoreProperties
    private transient Paint fillPaint;
    @JsonIgnoreProperties
    private transient Paint borderPaint;
    public String animationStyleClass;
    public String implemantingDisplaySentenceClass;
    public boolean isAnimated;
    public Rect textLocation;
    public String fontName = "";
    public String fillColor = "";
    public String borderColor = "";
    public float borderWidth = 0f;
    public float textSize;
    public String emphasizedColor = "";
    public String activeColor = "";
    public String activeWordBGColor = "";
    public boolean showborder = false;
    public boolean showFillShadow = false;
    public boolean ishighLighted = true;
    public boolean isFixFont = false;
    public float fixTextSizeHeightRelation;
    public boolean fitFrmae = false;
    public DisplaySentence.SplitLineType splitLineType;


    //shadow
    public String shadowColor = "";
    public float shadow_distance = 0f;
    public float shadowRadX = 0f;
    public float shadowRadY = 0f;

    //background
    public String backgroundColor = "";
    public float backgroundAlpha = 0.85f;

    /**
     * Returns a shallow copy via Object.clone. Strings and primitives are copied, but textLocation
     * and the two Paints are the same objects in both, so editing the copy's Rect changes the
     * original. Returns null instead of throwing if cloning fails.
     */
    public StylePack clon() {
        try {
            return (StylePack) this.clone();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Kept protected, so outside code copies through clon, which turns a failure into null.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Copies only the color strings, not border width, shadow geometry or background alpha;
     * sharing the string references is harmless because strings are immutable.
     */
    public void copyColorFrom(StylePack other) {
        fillColor = other.fillColor;
        borderColor = other.borderColor;
        fillColor = other.fillColor;
        emphasizedColor = other.emphasizedColor;
        shadowColor = other.shadowColor;
        backgroundColor = other.backgroundColor;
        activeColor = other.activeColor;
        activeWordBGColor = other.activeWordBGColor;
    }

    /**
     * Copies the shadow color and its geometry together, so a shadow taken from another pack keeps
     * its offset radii and distance.
     */
    public void copyShadowFrom(StylePack other) {
        shadowColor = other.shadowColor;
        shadow_distance = other.shadow_distance;
        shadowRadX = other.shadowRadX;
        shadowRadY = other.shadowRadY;
    }

    /**
     * A fill color still holding the "" literal falls back to opaque white. Any other string goes
     * to Color.parseColor, so "#FF0000" gives 0xFFFF0000, and an unknown string throws
     * IllegalArgumentException.
     */
    public int getFillColorInt() {
        if (fillColor != "") {
            return Color.parseColor(fillColor);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * An unset border falls back to Color.TRANSPARENT (0) rather than a visible color, unlike the
     * fill and emphasized colors.
     */
    public int getBorderColorInt() {
        if (borderColor != "") {
            return Color.parseColor(borderColor);
        } else {
            return Color.TRANSPARENT;
        }
    }

    /**
     * An unset emphasized color falls back to yellow; parsing follows the same rules as
     * getFillColorInt.
     */
    public int getEmphasizedColorInt() {
        if (emphasizedColor != "") {
            return Color.parseColor(emphasizedColor);
        } else {
            return Color.YELLOW;
        }
    }

    /**
     * An unset shadow color falls back to transparent; the default and Steps packs set it to black
     * explicitly.
     */
    public int getShadowColorInt() {
        if (shadowColor != "") {
            return Color.parseColor(shadowColor);
        } else {
            return Color.TRANSPARENT;
        }
    }

    /**
     * An unset background falls back to transparent; backgroundAlpha is kept separately and is not
     * applied here.
     */
    public int getBackgroundColorInt() {
        if (backgroundColor != "") {
            return Color.parseColor(backgroundColor);
        } else {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Shared caches of the built-in lists. stylePackList is filled by either the general or the
     * Hebrew builder, and fontPackList by one of three font builders, so each call may replace
     * what another built.
     */
    static List<StylePack> stylePackList;
    static List<StylePack> fontPackList;
    /**
     * Subset of the current font list holding the same StylePack objects, rebuilt together with
     * fontPackList; it stays null until a font list is first built.
     */
    public static List<StylePack> shufflefontPackList;
    String[] russianLangugeCodes = new String[]{"uk", "ru"};
    /**
     * Language codes the cached lists were built for. Each is compared with the project's code to
     * decide on a rebuild, and a changed code replaces the whole list.
     */
    private static String languageCode = "";
    private static String fontLanguageCode = "";
    /**
     * Memo of color int to hex string for hexIntColor. It is thread-safe and never cleared, so it
     * grows by one entry per distinct color.
     */
    private static final Map<Integer, String> colorCache = new ConcurrentHashMap<>();

    /**
     * Builds a fresh, uncached pack that matches the first general entry ("Steps") field for
     * field. Hebrew projects (language code starting with he or iw) get Assistant-Bold instead,
     * and option B of the StylePackABTest experiment turns on isAnimated.
     */
    public static StylePack getDefaultStylePack() {
        StylePack tmp = new StylePack();
        tmp.fontName = "Anton-Regular";
        tmp.animationStyleClass = "STEPS";
        tmp.implemantingDisplaySentenceClass = "WordAfterWordSentence";
        tmp.packName = "Steps";
        tmp.shadowColor = "#000000";
        tmp.shadowRadX = -0.05f;
        tmp.shadowRadY = 0.05f;
        tmp.shadow_distance = 5;
        tmp.fitFrmae = false;
        if (VideoProjectManager.getInstance().getProject() != null && VideoProjectManager.getInstance().getProject().analizedLanguageCode != null &&
                (VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("he") || VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("iw"))) {
            tmp.fontName = "Assistant-Bold";
        }
        // Any other option leaves isAnimated at its false default.
        if(ABTestModel.getInstance().getRawOption("StylePackABTest")==ABTestModel.ABOptions.B) {
            tmp.isAnimated = true;
        }

        return tmp;
    }

    /**
     * Returns the cached style list for the current project, delegating to getHebrewStylePckList
     * for he or iw codes. An exception during that check is logged, and the general list is
     * returned instead.
     */
    public static List<StylePack> getStylePckList() {
        try {
            if (VideoProjectManager.getInstance().getProject() != null && VideoProjectManager.getInstance().getProject().analizedLanguageCode != null &&
                    (VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("he") || VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("iw"))) {
                return getHebrewStylePckList();
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("getStylePckList", e);
        }

        // Rebuilds when nothing is cached yet, or when a project exists whose language code
        // differs from languageCode. With no project the cached list is kept, even if it was built
        // for another language. Example: the list is built for "en" and the project switches to
        // "es", so all eight packs are recreated and callers holding the old list keep the old
        // instances.
        if (stylePackList == null || ((VideoProjectManager.getInstance().getProject() != null) &&
                (languageCode != VideoProjectManager.getInstance().getProject().analizedLanguageCode))) {
            // With no project, the device locale tag is recorded instead.
            languageCode = VideoProjectManager.getInstance().getProject() != null ? VideoProjectManager.getInstance().getProject().analizedLanguageCode : VideoProjectManager.getInstance().getLocaleTag();
            stylePackList = new ArrayList<StylePack>();

            // The packs differ in font, animation class, renderer class and shadow; only Steps and
            // WORD carry a black shadow.
            StylePack tmp = new StylePack();
            tmp.fontName = "Anton-Regular";
            tmp.animationStyleClass = "STEPS";
            tmp.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            tmp.packName = "Steps";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = -0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 5;
            tmp.fitFrmae = false;

            // Insertion order fixes list positions: the Steps-style pack is index 0 in both the
            // general and the Hebrew list.
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "atwriter";
            tmp.animationStyleClass = "TYPER";
            tmp.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            tmp.packName = "Typewriter";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Bangers-Regular";
            tmp.animationStyleClass = "SCALE";
            tmp.implemantingDisplaySentenceClass = "ScalingLineSentence";
            tmp.packName = "Comics";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Anton-Regular";
            tmp.animationStyleClass = "SLIDO";
            tmp.implemantingDisplaySentenceClass = "SlidingSentence";
            tmp.packName = "Bold";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "LuckiestGuy";
            tmp.animationStyleClass = "WORDI";
            tmp.implemantingDisplaySentenceClass = "BigWordsSentence";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            tmp.packName = "WORD";
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "OpenDyslexic";
            tmp.animationStyleClass = "EMP";
            tmp.implemantingDisplaySentenceClass = "EmphaziedSentence";
            tmp.packName = "Emp";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Anton-Regular";
            tmp.animationStyleClass = "LAST";
            tmp.implemantingDisplaySentenceClass = "LastWordHighlightedSentence";
            tmp.packName = "LAST";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "LuckiestGuy";
            tmp.animationStyleClass = "SpecialK";
            tmp.implemantingDisplaySentenceClass = "SpecialKSentence";
            tmp.packName = "SpecialK";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);
        }

        return stylePackList;
    }

    /**
     * Builds the Hebrew style list into the same static field as the general list. It reads
     * getProject() without a null check, so a project must exist; getStylePckList calls it only
     * after checking that.
     */
    public static List<StylePack> getHebrewStylePckList() {

        // Rebuilds when nothing is cached or the recorded code differs, so a general list built
        // for another code is replaced by the eight Hebrew packs.
        if (stylePackList == null || (languageCode != VideoProjectManager.getInstance().getProject().analizedLanguageCode)) {
            languageCode = VideoProjectManager.getInstance().getProject().analizedLanguageCode;
            stylePackList = new ArrayList<StylePack>();
            StylePack tmp = new StylePack();
            tmp.fontName = "Assistant-Bold";
            tmp.animationStyleClass = "STEPS";
            tmp.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            tmp.packName = "STEPS";
            tmp.fitFrmae = false;

            stylePackList.add(tmp);


            // Typewriter, Comics and Bold leave the shadow fields at their defaults: all zero,
            // with an unset shadow color.
            tmp = new StylePack();
            tmp.fontName = "Bellefair-Regular";
            tmp.animationStyleClass = "TYPER";
            tmp.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            tmp.packName = "Typewriter";
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "noot-aj";
            tmp.animationStyleClass = "SCALE";
            tmp.implemantingDisplaySentenceClass = "ScalingLineSentence";
            tmp.packName = "Comics";
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Assistant-Bold";
            tmp.animationStyleClass = "SLIDO";
            tmp.implemantingDisplaySentenceClass = "SlidingSentence";
            tmp.packName = "Bold";
            stylePackList.add(tmp);


            tmp = new StylePack();
            tmp.fontName = "SuezOne-Regular";
            tmp.animationStyleClass = "WORDI";
            tmp.implemantingDisplaySentenceClass = "BigWordsSentence";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            tmp.packName = "WORD";
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "OpenDyslexic";
            tmp.animationStyleClass = "EMP";
            tmp.implemantingDisplaySentenceClass = "EmphaziedSentence";
            tmp.packName = "Emp";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Anton-Regular";
            tmp.animationStyleClass = "LAST";
            tmp.implemantingDisplaySentenceClass = "LastWordHighlightedSentence";
            tmp.packName = "LAST";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "LuckiestGuy";
            tmp.animationStyleClass = "SpecialK";
            tmp.implemantingDisplaySentenceClass = "SpecialKSentence";
            tmp.packName = "SpecialK";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            stylePackList.add(tmp);
        }
        return stylePackList;
    }

    /**
     * Returns the cached font list. Hebrew codes go to getHebrewFontList, ru or uk to
     * getRussiaFontList, and anything else, or a failure in that check (which is logged), to the
     * general 13-font list built here.
     */
    public static List<StylePack> getFontPckList() {

        try {
            if (VideoProjectManager.getInstance().getProject() != null && VideoProjectManager.getInstance().getProject().analizedLanguageCode != null &&
                    (VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("he") || VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("iw"))) {
                return getHebrewFontList();
            } else if (VideoProjectManager.getInstance().getProject() != null && VideoProjectManager.getInstance().getProject().analizedLanguageCode != null &&
                    (VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("ru") || VideoProjectManager.getInstance().getProject().analizedLanguageCode.startsWith("uk"))) {
                return getRussiaFontList();
            }
        }catch (Exception e){
            AnalyticsModel.getInstance().logError("getStylePckList",e);
        }

        // Same rebuild rule as the style list but keyed on fontLanguageCode; fontPackList and
        // shufflefontPackList are always replaced together.
        if (fontPackList == null || ((VideoProjectManager.getInstance().getProject() != null) && (fontLanguageCode != VideoProjectManager.getInstance().getProject().analizedLanguageCode))) {
            fontLanguageCode = VideoProjectManager.getInstance().getProject() != null ? VideoProjectManager.getInstance().getProject().analizedLanguageCode : VideoProjectManager.getInstance().getLocaleTag();
            fontPackList = new ArrayList<StylePack>();
            shufflefontPackList = new ArrayList<StylePack>();
            StylePack tmp = new StylePack();
            tmp = new StylePack();
            tmp.fontName = "Anton-Regular";
            tmp.packName = "Anton";
            fontPackList.add(tmp);
            // Fonts added to both lists share one object, so changing a shuffled pack changes the
            // same entry in fontPackList. Here 7 of the 13 fonts also go into the shuffle list.
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Roboto-Regular";
            tmp.packName = "Roboto";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "atwriter";
            tmp.packName = "ATypewriter";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Montserrat-SemiBoldItalic";
            tmp.packName = "Montserrat";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "IndieFlower";
            tmp.packName = "Hand";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Bangers-Regular";
            tmp.packName = "Bangers";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Cinzel-Bold";
            tmp.packName = "Cinzel";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "BowlbyOne-Regular";
            tmp.packName = "BowlbyOne";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "OpenDyslexic";
            tmp.packName = "OpenDyslexic";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "BebasNeue-Regular";
            tmp.packName = "BebasNeue";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Teko-Bold";
            tmp.packName = "Teko";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Acme-Regular";
            tmp.packName = "Acme";
            fontPackList.add(tmp);


            tmp = new StylePack();
            tmp.fontName = "Rubik-Black";
            tmp.packName = "Rubik-Black";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);
        }

        return fontPackList;
    }
    /**
     * Builds nine fonts, seven of them shuffled (all but roboto and AmaticSC-Regular); the pack
     * names are labels in Hebrew script. Like the Hebrew style builder, it needs a current
     * project.
     */
    public static List<StylePack> getHebrewFontList() {
        if (fontPackList == null || ((fontLanguageCode != VideoProjectManager.getInstance().getProject().analizedLanguageCode))) {
            fontLanguageCode = VideoProjectManager.getInstance().getProject().analizedLanguageCode;
            fontPackList = new ArrayList<StylePack>();
            shufflefontPackList = new ArrayList<StylePack>();
            StylePack tmp = new StylePack();
            tmp.fontName = "Assistant-Bold";
            tmp.packName = "אסיסטנט";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "roboto";
            tmp.packName = "רובוטו";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Bellefair-Regular";
            tmp.packName = "בלפייר";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Rubik-Black";
            tmp.packName = "רוביק";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "AmaticSC-Regular";
            tmp.packName = "אמאטיק";
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "SuezOne-Regular";
            tmp.packName = "סוז-אחד";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "MiriamLibre-Regular";
            tmp.packName = "מירים-החופשיה";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Karantina-Bold";
            tmp.packName = "קרנטינה";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Alef-Bold";
            tmp.packName = "אלף";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

        }
        return fontPackList;
    }

    /**
     * Builds seven fonts for ru and uk projects, six of them shuffled (all but roboto). packName
     * is never set here, so every entry's packName stays null.
     */
    public static List<StylePack> getRussiaFontList() {
        // Shares fontPackList with the other font builders, so switching a project from ru to uk
        // triggers a rebuild, as does any switch away from a Hebrew list.
        if (fontPackList == null || ((fontLanguageCode != VideoProjectManager.getInstance().getProject().analizedLanguageCode))) {
            fontLanguageCode = VideoProjectManager.getInstance().getProject().analizedLanguageCode;
            fontPackList = new ArrayList<StylePack>();
            shufflefontPackList = new ArrayList<StylePack>();
            StylePack tmp = new StylePack();
            tmp.fontName = "Oswald-Medium";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "roboto";
            tmp.shadowRadX = 0f;
            tmp.shadowRadY = 0f;
            tmp.shadow_distance = 0;
            fontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "AmaticSC-Regular";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);


            tmp = new StylePack();
            tmp.fontName = "Lobster-Regular";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "RussoOne-Regular";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "CormorantSC-Medium";
            tmp.shadowColor = "#000000";
            tmp.shadowRadX = 0.05f;
            tmp.shadowRadY = 0.05f;
            tmp.shadow_distance = 1;
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

            tmp = new StylePack();
            tmp.fontName = "Neucha-Regular";
            fontPackList.add(tmp);
            shufflefontPackList.add(tmp);

        }
        return fontPackList;
    }

    /**
     * Turns a color int into a hex string. Only fully transparent 0 maps to "#00ffffff"; every
     * other value keeps just its RGB bits, so 0xFF00FF00 gives "#00FF00" and half-transparent
     * 0x80FF0000 gives "#FF0000", losing the alpha. Results are memoized in colorCache.
     */
    public static String hexIntColor(int color) {
        if (color == Color.TRANSPARENT) {
            return "#00ffffff";
        }
        return colorCache.computeIfAbsent(color, i -> String.format("#%06X", color & 0xFFFFFF));
    }

    /**
     * Returns whatever setBorderPaint stored, or null; nothing here creates a Paint.
     */
    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * The setters replace the reference only on this object; clones made earlier keep the old
     * Paint.
     */
    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
}
