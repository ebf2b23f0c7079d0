/*
 * Runnable that adds the user's input to the SpeechFragment conversation and then sends it through
 * SendTask. With no selections it renders a template, fills in a percentage from the seek bar, and
 * records the input; otherwise it shows the raw input.
 */
package app.ui2;

import templates.TemplateReader;

class ProgressUpdateTask implements Runnable {

    final SpeechFragment speechFragment;
    final String templateKey;
    final String input;

    ProgressUpdateTask(SpeechFragment ss, String key, String s) {
        speechFragment = ss;
        templateKey = key;
        input = s;
    }
    @Override
    public void run() {

        String out;
        if (speechFragment.getSelections().size() == 0)
        {
            TemplateReader r = new TemplateReader(
                speechFragment.getActivity());

            out = r.render(templateKey, input);
            // Seek bar progress rounded down to a multiple of 5, then doubled
            speechFragment.percent = ((speechFragment.getSeekBar().getProgress() - speechFragment.getSeekBar().getProgress() % 5) * 2);
            speechFragment.lastInput = input;
            // Each "@@" in the rendered template becomes the percent, and the raw input is
            // appended after it.
            out = out.replace("@@", String.valueOf(speechFragment.percent)) + input;
            speechFragment.appendMessage("user",
                out);
        } else {
            speechFragment.appendMessage("user", input);
        }
        // SendTask always gets the raw input, not the rendered text.
        speechFragment.new SendTask().execute(input);
    }
}
