// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.visual_clip;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks themes for videos. The stand-in analyses no frame: each effect template of the data
 * folder (a *.json file under effectsTemplatesPath, by name, at most numThemes) becomes one theme
 * whose segments are the videos end to end, in their order, in seconds of the joined timeline.
 */
public final class VisualClip {
    private final String mTemplatesPath;
    private final VisualClipListener mListener;

    private VisualClip(String templatesPath, VisualClipListener listener) {
        mTemplatesPath = templatesPath;
        mListener = listener;
    }

    public static VisualClip create(String segmentsPath, String effectsTemplatesPath, VisualClipListener listener) {
        return new VisualClip(effectsTemplatesPath, listener);
    }

    public ArrayList<String> process(ArrayList<VisualClipVideo> videos, int frameIndexPerSecond, int numThemes) {
        int frames = 0;
        for (VisualClipVideo video : videos) {
            frames += (int) (video.duration * frameIndexPerSecond);
        }
        mListener.shouldContinueProcessing(frames, frames);

        ArrayList<String> themes = new ArrayList<>();
        File[] templates = new File(mTemplatesPath).listFiles((dir, name) -> name.endsWith(".json"));
        if (templates == null) {
            return themes;
        }
        Arrays.sort(templates);
        for (File template : templates) {
            if (themes.size() == numThemes) {
                break;
            }
            try {
                JSONObject theme = new JSONObject(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8));
                JSONArray segments = new JSONArray();
                double start = 0;
                for (VisualClipVideo video : videos) {
                    segments.put(new JSONObject().put("start", start).put("end", start + video.duration));
                    start += video.duration;
                }
                themes.add(theme.put("segments", segments).toString());
            } catch (java.io.IOException | JSONException e) {
                // An unreadable template gives no theme.
            }
        }
        return themes;
    }
}
