/*
 * Named int handles for view ids, each the R.id field of the same name, kept in ASCII order of
 * name, so info_alpha_text follows infoButton and tt_share_button sits between
 * transformerRenderMessage and twitterButton. An id only finds a view through findViewById on a
 * view or activity whose layout declares it. The value alone does not tell which layout that is.
 */
package resources;

import com.calbetia.kinetictypovid.R;

/** The app's view ids, each the R entry of the same name (compile-time constants). */
public final class ViewIds {

    /**
     * In the export test, addLogoButton opens the popup offering "Choose logo image".
     * removeLogoButton counts one more removal offer there, while the logo stays shown.
     */
    public static final int addLogoButton = R.id.addLogoButton;
    public static final int alignmentButton = R.id.alignmentButton;
    public static final int amplitudeText = R.id.amplitudeText;
    public static final int backgroundSwitch = R.id.backgroundSwitch;
    public static final int borderSwitch = R.id.borderSwitch;
    public static final int cancelButton = R.id.cancelButton;
    public static final int channel_count_text = R.id.channel_count_text;
    public static final int closeButton = R.id.closeButton;
    public static final int colorButton = R.id.colorButton;
    public static final int contentLayout = R.id.contentLayout;
    public static final int coverImage = R.id.coverImage;
    public static final int coverLayout = R.id.coverLayout;
    public static final int durationText = R.id.durationText;
    public static final int editButton = R.id.editButton;
    public static final int exportModeOptions = R.id.exportModeOptions;
    public static final int exportOptionsLayout = R.id.exportOptionsLayout;
    public static final int facebookButton = R.id.facebookButton;
    public static final int fitFrameSwitch = R.id.fitFrameSwitch;
    public static final int fixFontSwitch = R.id.fixFontSwitch;
    public static final int fontTable = R.id.fontTable;
    public static final int format_spinner = R.id.format_spinner;
    public static final int infoButton = R.id.infoButton;
    public static final int info_alpha_text = R.id.info_alpha_text;
    public static final int logoImage = R.id.logoImage;
    public static final int nextButton = R.id.nextButton;
    public static final int path_info_text = R.id.path_info_text;
    public static final int playButton = R.id.playButton;
    public static final int playVideoButton = R.id.playVideoButton;
    public static final int progressBar = R.id.progressBar;
    public static final int ratioButtonsLayout = R.id.ratioButtonsLayout;
    public static final int recordButton = R.id.recordButton;
    public static final int recordStatusText = R.id.recordStatusText;
    public static final int regularButton = R.id.regularButton;
    public static final int removeLogoButton = R.id.removeLogoButton;
    public static final int resolution_spinner = R.id.resolution_spinner;
    /**
     * The export test treats a render as finished only once the view with rotationParentLayout is
     * VISIBLE again, together with the composer cleared and the overlay GONE.
     */
    public static final int rotationParentLayout = R.id.rotationParentLayout;
    public static final int rotationRenderMessage = R.id.rotationRenderMessage;
    public static final int sample_rate_text = R.id.sample_rate_text;
    public static final int saveButton = R.id.saveButton;
    public static final int saveShareButton = R.id.saveShareButton;
    /**
     * In the export test, send_mail_button leads to an ACTION_SENDTO mailto intent. share_button
     * starts a chooser wrapping an ACTION_SEND of video/mp4 through the FileProvider.
     */
    public static final int send_mail_button = R.id.send_mail_button;
    public static final int shadowSwitch = R.id.shadowSwitch;
    public static final int share_button = R.id.share_button;
    public static final int signInButton = R.id.signInButton;
    public static final int signOutButton = R.id.signOutButton;
    public static final int sizeSeekBar = R.id.sizeSeekBar;
    /**
     * In the export test, clicking squareButton on the editor's pager page at index 2 turns a 320
     * by 240 source into a saved video of 320 by 320.
     */
    public static final int squareButton = R.id.squareButton;
    public static final int stopPlayButton = R.id.stopPlayButton;
    public static final int stopRecordButton = R.id.stopRecordButton;
    public static final int storyButton = R.id.storyButton;
    public static final int subscribeButton = R.id.subscribeButton;
    public static final int subscribeLabel = R.id.subscribeLabel;
    public static final int textureView = R.id.textureView;
    public static final int timerBottomButton = R.id.timerBottomButton;
    public static final int timerSquareBottomButton = R.id.timerSquareBottomButton;
    public static final int timerSquareTopButton = R.id.timerSquareTopButton;
    public static final int timerTopButton = R.id.timerTopButton;
    public static final int transcodeProgressbarLayout = R.id.transcodeProgressbarLayout;
    /**
     * After a successful render, the export test expects the view with transformerRenderMessage to
     * be VISIBLE and to ask whether the video looks wrong.
     */
    public static final int transformerRenderMessage = R.id.transformerRenderMessage;
    public static final int tt_share_button = R.id.tt_share_button;
    public static final int twitterButton = R.id.twitterButton;
    public static final int uniqueSwitch = R.id.uniqueSwitch;
    public static final int videoView = R.id.videoView;
    public static final int waveformView = R.id.waveformView;

    private ViewIds() {
    }
}
