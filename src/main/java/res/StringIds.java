/*
 * Maps string resources of the app to named int constants, each read from the R.string field of
 * the same name. A constant is only an id: the text comes from looking it up, for example with
 * Context.getString, which also picks the localized version. A class with the same simple name in
 * package resources holds a different set, so code that uses both must qualify one of them.
 */
package res;

import com.calbetia.kinetictypovid.R;

/** The app's strings, each the R entry of the same name (compile-time constants). */
public final class StringIds {

    /**
     * Entries are kept in ASCII order of name. Capitals sort before lower case and '_' sorts after
     * letters, which puts GAP_MARKER_TEXT first and deleteTitle before delete_sentence_confirm; a
     * new entry goes where that order puts it.
     */
    public static final int GAP_MARKER_TEXT = R.string.GAP_MARKER_TEXT;
    public static final int alignment = R.string.alignment;
    public static final int analysisFailedInstall = R.string.analysisFailedInstall;
    public static final int analysisFailedMessage = R.string.analysisFailedMessage;
    public static final int apply = R.string.apply;
    public static final int backPressedToast = R.string.backPressedToast;
    public static final int cancel = R.string.cancel;
    public static final int clickedLabel = R.string.clickedLabel;
    public static final int close = R.string.close;
    public static final int connectionErrorCancelButton = R.string.connectionErrorCancelButton;
    public static final int connectionErrorMessage = R.string.connectionErrorMessage;
    public static final int connectionErrorTitle = R.string.connectionErrorTitle;
    public static final int contactSupport = R.string.contactSupport;
    public static final int deleteCancel = R.string.deleteCancel;
    public static final int deleteConfirm = R.string.deleteConfirm;
    public static final int deleteMessage = R.string.deleteMessage;
    public static final int deleteTitle = R.string.deleteTitle;
    public static final int delete_sentence_confirm = R.string.delete_sentence_confirm;
    public static final int delete_sentence_message = R.string.delete_sentence_message;
    public static final int delete_sentence_title = R.string.delete_sentence_title;
    /**
     * The export test finds the editor's Save button by this string's text, so changing the text
     * changes what that lookup matches.
     */
    public static final int edit_title = R.string.edit_title;
    public static final int emphasis = R.string.emphasis;
    public static final int emptyPacketButton = R.string.emptyPacketButton;
    public static final int emptyPacketMessage = R.string.emptyPacketMessage;
    public static final int emptyPacketTitle = R.string.emptyPacketTitle;
    /**
     * errorTitle here and error_title in resources.StringIds are separate entries; the export test
     * expects the failed-render dialog's title to be the latter.
     */
    public static final int errorTitle = R.string.errorTitle;
    public static final int error_loading_project = R.string.error_loading_project;
    public static final int exit = R.string.exit;
    public static final int failureMessage = R.string.failureMessage;
    public static final int fit_frame = R.string.fit_frame;
    public static final int help = R.string.help;
    public static final int installFfmpeg = R.string.installFfmpeg;
    public static final int installFfmpegMessage = R.string.installFfmpegMessage;
    public static final int logDialogButton = R.string.logDialogButton;
    public static final int logDialogTitle = R.string.logDialogTitle;
    public static final int lowResolutionContinue = R.string.lowResolutionContinue;
    public static final int lowResolutionExit = R.string.lowResolutionExit;
    public static final int lowResolutionMessage = R.string.lowResolutionMessage;
    public static final int lowResolutionTitle = R.string.lowResolutionTitle;
    public static final int myPhone = R.string.myPhone;
    public static final int noSentenceCancelButton = R.string.noSentenceCancelButton;
    public static final int noSentenceMessage = R.string.noSentenceMessage;
    public static final int noSentenceTitle = R.string.noSentenceTitle;
    public static final int onboarding_message = R.string.onboarding_message;
    public static final int openEditorButton = R.string.openEditorButton;
    public static final int otherDevice = R.string.otherDevice;
    public static final int privacyPolicyTitle = R.string.privacyPolicyTitle;
    public static final int processingDoneMessage = R.string.processingDoneMessage;
    public static final int processingDoneNegativeButton = R.string.processingDoneNegativeButton;
    public static final int processingDonePositiveButton = R.string.processingDonePositiveButton;
    public static final int processingDoneTitle = R.string.processingDoneTitle;
    public static final int progressDone = R.string.progressDone;
    public static final int remainingTimeLowToast = R.string.remainingTimeLowToast;
    public static final int restart = R.string.restart;
    public static final int restartInstall = R.string.restartInstall;
    public static final int restartMessage = R.string.restartMessage;
    public static final int script = R.string.script;
    public static final int sentenceTimingLabel = R.string.sentenceTimingLabel;
    public static final int settings = R.string.settings;
    public static final int stop_transcribe_confirm = R.string.stop_transcribe_confirm;
    public static final int stop_transcribe_message = R.string.stop_transcribe_message;
    public static final int stop_transcribe_title = R.string.stop_transcribe_title;
    public static final int storeNotFound = R.string.storeNotFound;
    /**
     * Name order lists the five style tab titles as fifth, first, fourth, second, third; it says
     * nothing about the order of the tabs on screen.
     */
    public static final int style_tab_fifth_title = R.string.style_tab_fifth_title;
    public static final int style_tab_first_title = R.string.style_tab_first_title;
    public static final int style_tab_fourth_title = R.string.style_tab_fourth_title;
    public static final int style_tab_second_title = R.string.style_tab_second_title;
    public static final int style_tab_third_title = R.string.style_tab_third_title;
    public static final int timeLimitToast = R.string.timeLimitToast;
    public static final int wordTimingLabel = R.string.wordTimingLabel;

    /**
     * Private and empty: only the static fields are meant to be used.
     */
    private StringIds() {
    }
}
