/*
 * Holds one caption style (font name, color strings, shadow values, animation and sentence class
 * names, and layout flags) and builds the preset lists that offer such styles. The static getters
 * keep three shared caches: stylePackList, fontPackList and shufflefontPackList. Each cache is
 * rebuilt when the current project's analizedLanguageCode is not the code object it was built for.
 * The getters pick Hebrew, Russian/Ukrainian or default presets by the code's prefix. Color
 * strings become ARGB ints through the get...ColorInt methods and turn back into strings through
 * hexIntColor, while clon and the copy...From helpers copy a whole style or merge part of one into
 * another.
 */
package com.calbetia.autocapCommon.visual.editLayer.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.ABTest.ABTestModel;
import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.util.ArrayList;
import java.util.List;

public class StylePack  implements Cloneable{
    public String fontName = "";
    /**
     * Both class names are plain strings. Each preset pairs one animationStyleClass with one
     * display-sentence class name, for example STEPS with WordAfterWordSentence.
     */
    public String animationStyleClass;
    public String implemantingDisplaySentenceClass;
    /**
     * Color fields hold strings for Color.parseColor. An empty string means unset, and the
     * matching get...ColorInt getter then substitutes its own default.
     */
    public String fillColor = "";
    public String borderColor = "";
    public String emphasizedColor = "";
    public boolean showborder = false;
    public boolean showFillShadow = false;
    public String shadowColor = "";
    /**
     * Shadow values start at 0. In the presets the two radii are small fractions such as 0.05, and
     * shadow_distance is set separately, to 5 or 1.
     */
    public float shadow_distance = 0;
    public float shadowRadX = 0;
    public float shadowRadY = 0;
    /**
     * textSize has no initializer, so it stays 0 in every preset built here.
     */
    public float textSize;
    public float fixTextSizeHeightRelation;
    public String backgroundColor = "";
    /**
     * None of the presets set backgroundAlpha, so every instance keeps 0.85.
     */
    public float backgroundAlpha = 0.85f;
    public boolean isAnimated;
    /**
     * clon copies this Rect by reference, so a clone and its source share one object.
     */
    public Rect textLocation;
    public boolean ishighLighted = true;
    public boolean isFixFont = false;
    public boolean fitFrmae = false;//make the sentence in the frame size
    public String packName;
    String[] russianLangugeCodes = {"uk","ru"};
    /**
     * These are the codes the caches were built for, compared by reference with the project's
     * code. languageCode guards stylePackList, and fontLanguageCode guards fontPackList and
     * shufflefontPackList.
     */
    private static String languageCode = "";
    private static String fontLanguageCode = "";
    /**
     * Every caller shares these caches. A rebuild replaces each list with a new one, so a list a
     * caller obtained earlier keeps its old presets. shufflefontPackList stays null until a font
     * getter has run.
     */
    static List<StylePack> fontPackList;
    public static List<StylePack> shufflefontPackList;
    static List<StylePack> stylePackList;

    public DisplaySentence.SplitLineType splitLineType;

    /**
     * Copies only the fill, border, emphasized and background color strings. shadowColor and the
     * showborder/showFillShadow flags keep their current values; use copyShadowFrom for the
     * shadow.
     */
    public void copyColorFrom(StylePack from){
        this.fillColor = from.fillColor;
        this.borderColor = from.borderColor;
        this.fillColor = from.fillColor;
        this.emphasizedColor = from.emphasizedColor;
        this.backgroundColor = from.backgroundColor;
    }

    /**
     * Copies the shadow color, distance and both radii. showFillShadow is not copied.
     */
    public void copyShadowFrom(StylePack from){
        this.shadowColor = from.shadowColor;
        this.shadow_distance = from.shadow_distance;
        this.shadowRadX = from.shadowRadX;
        this.shadowRadY = from.shadowRadY;
    }

    /**
     * Returns the cached animated presets and builds the 8 default entries when needed. A project
     * whose code starts with he or iw goes to getHebrewStylePckList instead. That method fills the
     * same stylePackList and languageCode, so a change of language between calls replaces the list
     * for every caller.
     */
    public static List<StylePack> getStylePckList(){
        try {
            if (VideoProjectManager.getInstance().getCurrentProject() != null && VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode != null && (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("he") || (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("iw")))) {
                return getHebrewStylePckList();
            }
        } catch(Exception e){
            AppLogger.getInstance().logError("getStylePckList",e);
        }
        // A rebuild happens when the cache is null, or when a project exists and its code object
        // differs from languageCode. With no project, an existing list is returned unchanged,
        // whichever language built it.
        if (stylePackList == null || (VideoProjectManager.getInstance().getCurrentProject()!=null && languageCode != VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode)) {
            // With no current project, the default language code is recorded instead.
            languageCode = VideoProjectManager.getInstance().getCurrentProject()!=null?VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode:VideoProjectManager.getInstance().getDefaultLanguageCode();

            // The code creates a new list instead of clearing the old one, so lists handed out
            // earlier keep their entries.
            stylePackList = new ArrayList<>();
            // Callers see the presets in the order they are added here. This first entry has the
            // same values as getDefaultStylePack before its language and AB-test changes.
            StylePack sp1 = new StylePack();
            sp1.fontName = "Anton-Regular";
            sp1.animationStyleClass = "STEPS";
            sp1.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            sp1.packName = "Steps";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = -0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 5f;
            sp1.fitFrmae = false;
            stylePackList.add(sp1);

            StylePack sp2 = new StylePack();
            sp2.fontName = "atwriter";
            sp2.animationStyleClass = "TYPER";
            sp2.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            sp2.packName = "Typewriter";
            // Only entries 1 and 5 get a black shadow with nonzero radii. The others set radii and
            // distance to 0 and leave shadowColor empty, so getShadowColorInt returns 0 for them.
            sp2.shadowRadX = 0;
            sp2.shadowRadY = 0;
            sp2.shadow_distance = 0;
            stylePackList.add(sp2);

            StylePack sp3 = new StylePack();
            sp3.fontName = "Bangers-Regular";
            sp3.animationStyleClass = "SCALE";
            sp3.implemantingDisplaySentenceClass = "ScalingLineSentence";
            sp3.packName = "Comics";
            sp3.shadowRadX = 0;
            sp3.shadowRadY = 0;
            sp3.shadow_distance = 0;
            stylePackList.add(sp3);

            StylePack sp4 = new StylePack();
            sp4.fontName = "Anton-Regular";
            sp4.animationStyleClass = "SLIDO";
            sp4.implemantingDisplaySentenceClass = "SlidingSentence";
            sp4.packName = "Bold";
            sp4.shadowRadX = 0;
            sp4.shadowRadY = 0;
            sp4.shadow_distance = 0;
            stylePackList.add(sp4);

            StylePack sp5 = new StylePack();
            sp5.fontName = "LuckiestGuy";
            sp5.animationStyleClass = "WORDI";
            sp5.implemantingDisplaySentenceClass = "BigWordsSentence";
            sp5.shadowColor = "#000000";
            sp5.shadowRadX = 0.05f;
            sp5.shadowRadY = 0.05f;
            sp5.shadow_distance = 1.0f;
            sp5.packName = "WORD";
            stylePackList.add(sp5);

            StylePack sp6 = new StylePack();
            sp6.fontName = "OpenDyslexic";
            sp6.animationStyleClass = "EMP";
            sp6.implemantingDisplaySentenceClass = "EmphaziedSentence";
            sp6.packName = "Emp";
            sp6.shadowRadX = 0;
            sp6.shadowRadY = 0;
            sp6.shadow_distance = 0;
            stylePackList.add(sp6);

            StylePack sp7 = new StylePack();
            sp7.fontName = "Anton-Regular";
            sp7.animationStyleClass = "LAST";
            sp7.implemantingDisplaySentenceClass = "LastWordHighlightedSentence";
            sp7.packName = "LAST";
            sp7.shadowRadX = 0;
            sp7.shadowRadY = 0;
            sp7.shadow_distance = 0;
            stylePackList.add(sp7);

            StylePack sp8 = new StylePack();
            sp8.fontName = "LuckiestGuy";
            sp8.animationStyleClass = "SpecialK";
            sp8.implemantingDisplaySentenceClass = "SpecialKSentence";
            sp8.packName = "SpecialK";
            sp8.shadowRadX = 0;
            sp8.shadowRadY = 0;
            sp8.shadow_distance = 0;
            stylePackList.add(sp8);

        }
        return stylePackList;
    }


    /**
     * Returns the font-only presets, which have no animation class or pack name. The list is
     * chosen by the project's language-code prefix: he/iw goes to getHebrewFontList, ru/uk to
     * getRussiaFontList, and everything else to the defaults built here. Each rebuild also
     * replaces shufflefontPackList with a subset that holds the same instances.
     */
    public static List<StylePack> getFontPckList(){

        try {
            if (VideoProjectManager.getInstance().getCurrentProject() != null && VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode != null && (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("he") || (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("iw")))) {
                return getHebrewFontList();
            } else  if (VideoProjectManager.getInstance().getCurrentProject() != null && VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode != null && (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("ru") || (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("uk")))){
                return getRussiaFontList();
            }
        } catch(Exception e){
            AppLogger.getInstance().logError("getStylePckList",e);
        }

        // This uses the same reference comparison as getStylePckList, with its own fontLanguageCode.
        if (fontPackList == null || (VideoProjectManager.getInstance().getCurrentProject()!=null && fontLanguageCode != VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode)) {
            fontLanguageCode = VideoProjectManager.getInstance().getCurrentProject()!=null?VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode:VideoProjectManager.getInstance().getDefaultLanguageCode();


            // Both lists are replaced together, so shufflefontPackList always matches the
            // fontPackList built with it. An edit to an instance through one list is visible
            // through the other.
            fontPackList = new ArrayList<>();
            shufflefontPackList = new ArrayList<>();
            StylePack sp1 = new StylePack();
            sp1.fontName = "Anton-Regular";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = -0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 5f;
            fontPackList.add(sp1);
            // Only the fonts also added to shufflefontPackList belong to the shuffle subset. That
            // is 4 of the 7 defaults, leaving out roboto, IndieFlower and OpenDyslexic.
            shufflefontPackList.add(sp1);

            StylePack sp2 = new StylePack();
            sp2.fontName = "roboto";
            sp2.shadowColor = "#000000";
            sp2.shadowRadX = 0;
            sp2.shadowRadY = 0;
            sp2.shadow_distance = 0;
            fontPackList.add(sp2);

            StylePack sp3 = new StylePack();
            sp3.fontName = "atwriter";
            sp3.shadowColor = "#000000";
            sp3.shadowRadX = 0;
            sp3.shadowRadY = 0;
            sp3.shadow_distance = 0;
            fontPackList.add(sp3);
            shufflefontPackList.add(sp3);

            StylePack sp4 = new StylePack();
            sp4.fontName = "Bangers-Regular";
            sp4.shadowColor = "#000000";
            sp4.shadowRadX = 0;
            sp4.shadowRadY = 0;
            sp4.shadow_distance = 0;
            fontPackList.add(sp4);
            shufflefontPackList.add(sp4);

            StylePack sp5 = new StylePack();
            sp5.fontName = "IndieFlower";
            sp5.shadowColor = "#000000";
            sp5.shadowRadX = 0;
            sp5.shadowRadY = 0;
            sp5.shadow_distance = 0;
            fontPackList.add(sp5);

            StylePack sp6 = new StylePack();
            sp6.fontName = "LuckiestGuy";
            sp6.shadowColor = "#000000";
            sp6.shadowRadX = 0.05f;
            sp6.shadowRadY = 0.05f;
            sp6.shadow_distance = 1.0f;
            fontPackList.add(sp6);
            shufflefontPackList.add(sp6);

            StylePack sp7 = new StylePack();
            sp7.fontName = "OpenDyslexic";
            sp7.shadowColor = "#000000";
            sp7.shadowRadX = 0.05f;
            sp7.shadowRadY = 0.05f;
            sp7.shadow_distance = 1.0f;
            fontPackList.add(sp7);
        }
        return fontPackList;
    }

    /**
     * Reads getCurrentProject() with no null check, so a current project must exist;
     * getStylePckList checks this before it calls. Builds the same 8 animation and sentence class
     * pairs in the same order as the default list. It uses different fonts for the first five
     * entries, and entries 2 to 4 keep the empty shadow defaults.
     */
    public static List<StylePack> getHebrewStylePckList(){
        if (stylePackList == null || languageCode != VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode){
            languageCode = VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode;
            stylePackList = new ArrayList<>();
            StylePack sp1 = new StylePack();
            sp1.fontName = "Assistant-Bold";
            sp1.animationStyleClass = "STEPS";
            sp1.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = 0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 1f;
            // This packName is STEPS, while the default list uses Steps, so comparisons on pack
            // names differ by language.
            sp1.packName = "STEPS";
            sp1.fitFrmae = false;
            stylePackList.add(sp1);

            StylePack sp2 = new StylePack();
            sp2.fontName = "Bellefair-Regular";
            sp2.animationStyleClass = "TYPER";
            sp2.implemantingDisplaySentenceClass = "TypeWriterDisplaySentence";
            sp2.packName = "Typewriter";
            stylePackList.add(sp2);

            StylePack sp3 = new StylePack();
            sp3.fontName = "noot-aj";
            sp3.animationStyleClass = "SCALE";
            sp3.implemantingDisplaySentenceClass = "ScalingLineSentence";
            sp3.packName = "Comics";
            stylePackList.add(sp3);

            StylePack sp4 = new StylePack();
            sp4.fontName = "Assistant-Bold";
            sp4.animationStyleClass = "SLIDO";
            sp4.implemantingDisplaySentenceClass = "SlidingSentence";
            sp4.packName = "Bold";
            stylePackList.add(sp4);

            StylePack sp5 = new StylePack();
            sp5.fontName = "SuezOne-Regular";
            sp5.animationStyleClass = "WORDI";
            sp5.implemantingDisplaySentenceClass = "BigWordsSentence";
            sp5.shadowColor = "#000000";
            sp5.shadowRadX = 0.05f;
            sp5.shadowRadY = 0.05f;
            sp5.shadow_distance = 1f;
            sp5.packName = "WORD";
            stylePackList.add(sp5);

            StylePack sp6 = new StylePack();
            sp6.fontName = "OpenDyslexic";
            sp6.animationStyleClass = "EMP";
            sp6.implemantingDisplaySentenceClass = "EmphaziedSentence";
            sp6.packName = "Emp";
            sp6.shadowRadX = 0;
            sp6.shadowRadY = 0;
            sp6.shadow_distance = 0;
            stylePackList.add(sp6);

            StylePack sp7 = new StylePack();
            sp7.fontName = "Anton-Regular";
            sp7.animationStyleClass = "LAST";
            sp7.implemantingDisplaySentenceClass = "LastWordHighlightedSentence";
            sp7.packName = "LAST";
            sp7.shadowRadX = 0;
            sp7.shadowRadY = 0;
            sp7.shadow_distance = 0;
            stylePackList.add(sp7);

            StylePack sp8 = new StylePack();
            sp8.fontName = "LuckiestGuy";
            sp8.animationStyleClass = "SpecialK";
            sp8.implemantingDisplaySentenceClass = "SpecialKSentence";
            sp8.packName = "SpecialK";
            sp8.shadowRadX = 0;
            sp8.shadowRadY = 0;
            sp8.shadow_distance = 0;
            stylePackList.add(sp8);


        }
        return stylePackList;
    }

    /**
     * Like getHebrewStylePckList, this needs a current project and shares its caches with
     * getFontPckList. It builds nine fonts, and seven of them go into the shuffle subset; roboto
     * and AmaticSC-Regular are left out.
     */
    public static List<StylePack> getHebrewFontList(){
        if (fontPackList == null || fontLanguageCode != VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode){
            fontLanguageCode = VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode;
            fontPackList = new ArrayList<>();
            shufflefontPackList = new ArrayList<>();
            StylePack sp1 = new StylePack();
            sp1.fontName = "Assistant-Bold";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = 0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 1f;
            fontPackList.add(sp1);
            shufflefontPackList.add(sp1);

            StylePack sp2 = new StylePack();
            sp2.fontName = "roboto";
            sp2.shadowRadX = 0;
            sp2.shadowRadY = 0;
            sp2.shadow_distance = 0;
            fontPackList.add(sp2);

            StylePack sp3 = new StylePack();
            sp3.fontName = "Bellefair-Regular";
            fontPackList.add(sp3);
            shufflefontPackList.add(sp3);

            StylePack sp4 = new StylePack();
            sp4.fontName = "Rubik-Black";
            fontPackList.add(sp4);
            shufflefontPackList.add(sp4);

            StylePack sp5 = new StylePack();
            sp5.fontName = "AmaticSC-Regular";
            fontPackList.add(sp5);

            StylePack sp6 = new StylePack();
            sp6.fontName = "SuezOne-Regular";
            sp6.shadowColor = "#000000";
            sp6.shadowRadX = 0.05f;
            sp6.shadowRadY = 0.05f;
            sp6.shadow_distance = 1f;
            fontPackList.add(sp6);
            shufflefontPackList.add(sp6);

            StylePack sp7 = new StylePack();
            sp7.fontName = "MiriamLibre-Regular";
            fontPackList.add(sp7);
            shufflefontPackList.add(sp7);

            StylePack sp8 = new StylePack();
            sp8.fontName = "Karantina-Bold";
            fontPackList.add(sp8);
            shufflefontPackList.add(sp8);

            StylePack sp9 = new StylePack();
            sp9.fontName = "Alef-Bold";
            fontPackList.add(sp9);
            shufflefontPackList.add(sp9);

        }
        return fontPackList;
    }


    /**
     * Needs a current project, and ru and uk projects both land here. It builds seven fonts, and
     * all but roboto also go into the shuffle subset. Only Oswald-Medium and CormorantSC-Medium
     * get a black shadow with nonzero radii.
     */
    public static List<StylePack> getRussiaFontList(){
        if (fontPackList == null || fontLanguageCode != VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode){
            fontLanguageCode = VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode;
            fontPackList = new ArrayList<>();
            shufflefontPackList = new ArrayList<>();
            StylePack sp1 = new StylePack();
            sp1.fontName = "Oswald-Medium";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = 0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 1f;
            fontPackList.add(sp1);
            shufflefontPackList.add(sp1);

            StylePack sp2 = new StylePack();
            sp2.fontName = "roboto";
            sp2.shadowRadX = 0;
            sp2.shadowRadY = 0;
            sp2.shadow_distance = 0;
            fontPackList.add(sp2);

            StylePack sp3 = new StylePack();
            sp3.fontName = "AmaticSC-Regular";
            fontPackList.add(sp3);
            shufflefontPackList.add(sp3);

            StylePack sp5 = new StylePack();
            sp5.fontName = "Lobster-Regular";
            fontPackList.add(sp5);
            shufflefontPackList.add(sp5);

            StylePack sp6 = new StylePack();
            sp6.fontName = "RussoOne-Regular";
            fontPackList.add(sp6);
            shufflefontPackList.add(sp6);

            StylePack sp7 = new StylePack();
            sp7.fontName = "CormorantSC-Medium";
            sp7.shadowColor = "#000000";
            sp7.shadowRadX = 0.05f;
            sp7.shadowRadY = 0.05f;
            sp7.shadow_distance = 1f;
            fontPackList.add(sp7);
            shufflefontPackList.add(sp7);

            StylePack sp8 = new StylePack();
            sp8.fontName = "Neucha-Regular";
            fontPackList.add(sp8);
            shufflefontPackList.add(sp8);

        }
        return fontPackList;
    }



    /**
     * Nothing in this class creates these Paint objects, so the getters return null until a setter
     * runs. Because the fields are transient, Java serialization skips them, and clon shares them
     * by reference.
     */
    @JsonIgnoreProperties
    private transient Paint borderPaint;
    @JsonIgnoreProperties
    private transient Paint fillPaint;

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }


    /**
     * An empty string falls back to opaque white. Any other text goes to Color.parseColor, which
     * throws IllegalArgumentException for text it cannot parse; "#FF0000", for example, gives
     * 0xFFFF0000.
     */
    public int getFillColorInt() {
        return !"".equals(this.fillColor)?Color.parseColor(this.fillColor):Color.WHITE;
    }

    /**
     * An empty string gives 0, which as an ARGB int is fully transparent. The shadow and
     * background getters below follow the same rule.
     */
    public int getBorderColorInt() {
        return !"".equals(this.borderColor)?Color.parseColor(this.borderColor):0;
    }

    public int getShadowColorInt() {
        return !"".equals(this.shadowColor)?Color.parseColor(this.shadowColor):0;
    }

    public int getBackgroundColorInt() {
        return !"".equals(this.backgroundColor)?Color.parseColor(this.backgroundColor):0;
    }

    /**
     * An unset emphasized color falls back to opaque yellow, while the fill color defaults to
     * white.
     */
    public int getEmphasizedColorInt() {
        return !"".equals(this.emphasizedColor)?Color.parseColor(this.emphasizedColor):Color.YELLOW;
    }


    /**
     * Turns an ARGB int back into a color string for the String fields.
     */
    public static String hexIntColor(int col){
        if (col!=0) {
            // The mask drops alpha, so 0x80FF0000 becomes "#FF0000", which Color.parseColor reads
            // back as opaque red.
            String hex = String.format("#%06X", (0xFFFFFF & col));
            return hex;
        } else {
            // Zero maps to an 8-digit #AARRGGBB string with zero alpha. Parsing it back gives
            // 0x00FFFFFF, not 0, and the field is no longer empty, so the getters' empty-string
            // defaults stop applying.
            return "#00ffffff";
        }
    }

    /**
     * Makes a shallow copy through Object.clone. Strings and primitives are independent
     * afterwards, but textLocation, both Paints, russianLangugeCodes and splitLineType are shared
     * with the source.
     */
    public StylePack clon(){
        StylePack stylePack = null;
        try {
            stylePack =  (StylePack) this.clone();
        } catch (Exception e){

        }
        return stylePack;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a new instance on each call and leaves every cache untouched, so callers may modify
     * the result freely.
     */
    public static StylePack getDefaultStylePack(){
            StylePack sp1 = new StylePack();
            sp1.fontName = "Anton-Regular";
            sp1.animationStyleClass = "STEPS";
            sp1.implemantingDisplaySentenceClass = "WordAfterWordSentence";
            sp1.packName = "Steps";
            sp1.shadowColor = "#000000";
            sp1.shadowRadX = -0.05f;
            sp1.shadowRadY = 0.05f;
            sp1.shadow_distance = 5f;
            sp1.fitFrmae = false;

        // For he/iw projects only the font changes; the class names and shadow match the first
        // default preset.
        if (VideoProjectManager.getInstance().getCurrentProject() != null && VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode != null && (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("he") || (VideoProjectManager.getInstance().getCurrentProject().analizedLanguageCode.startsWith("iw")))) {
            sp1.fontName = "Assistant-Bold";
        }

        // Only option B of the StylePackABTest experiment turns on isAnimated. Any other option
        // leaves it false.
        if (ABTestModel.getInstance().getOption("StylePackABTest") == ABTestModel.ABOptions.B){
                    sp1.isAnimated = true;
                }
        return sp1;
    }



}
