/*
 * Routes a received block of bytes to the feedback definitions that can parse it. processFeedback
 * loads the Devices and Feedbacks models and gives the raw bytes to each registered
 * FeedbackDataProcessor. It then converts the bytes to hex text and walks each path, each device
 * on that path and each feedback of that device. For every feedback it splits the text into
 * chunks, runs the feedback's regex over each chunk and passes group 1 of each match to every
 * feedback code, as tokens or as one string. The chunk arithmetic treats each byte as three
 * characters of that text. FeedbackRunnable wraps processFeedback so it can run on another thread.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class FeedbackProcessor {
    /**
     * Only devices on these paths are checked for feedback.
     */
    protected Path[] paths;

    /**
     * Holds a processor and one byte block so that parsing can be queued as a task.
     */
    public static class FeedbackRunnable implements Runnable {
        FeedbackProcessor processor;
        byte[] bytes;

        public FeedbackRunnable(FeedbackProcessor processor, byte[] bytes) {
            this.processor = processor;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            processor.processFeedback(bytes);
        }
    }

    /**
     * Registration must not change while processFeedback is iterating, because this is a plain
     * ArrayList.
     */
    List<FeedbackDataProcessor> feedbackDataProcessors = new ArrayList<FeedbackDataProcessor>();

    public interface FeedbackDataProcessor {
        boolean onReceiveData(byte[] data);
    }

    public FeedbackProcessor(Path[] paths) {
        this.paths = paths;
    }

    public void addFeedbackDataProcessor(FeedbackDataProcessor dataProcessor) {
        feedbackDataProcessors.add(dataProcessor);
    }

    public void removeFeedbackDataProcessor(FeedbackDataProcessor dataProcessor) {
        feedbackDataProcessors.remove(dataProcessor);
    }

    public Path[] getPaths() {
        return paths;
    }


    public void processFeedback(byte[] bytes) {
        final Devices devices = (Devices) GlobalApplication.dataManager
                .getDataObjectModelById(null, Devices.class, "devices.xml");
        final Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager
                .getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
        // If either model cannot be loaded, nothing runs, including the raw-data processors.
        if (devices == null || feedbacks == null) return;

        for (FeedbackDataProcessor feedbackDataProcessor : feedbackDataProcessors) {
            // The boolean that each processor returns is ignored.
            feedbackDataProcessor.onReceiveData(bytes);
        }
        String source = Utility.byteArrayToHexString(bytes);
        String[] test;

        for (Path path : paths) {
            List<Device> pathDevices = devices.getDevices(path);
            for (Device device : pathDevices) {
                List<DeviceFeedback> deviceFeedbacks = feedbacks
                        .getDeviceFeedback(device);
                for (DeviceFeedback deviceFeedback : deviceFeedbacks) {
                    long id = deviceFeedback.getId();
                    String varName = deviceFeedback.getFeedbackVarName();
                    // Each feedback gets chunks of getLength bytes. A length of zero or less, or
                    // one that covers the whole text, yields a single chunk.
                    test = splitStringByLength(source,
                            deviceFeedback.getLength());
                    for (String t : test) {
                        Matcher matcher = deviceFeedback.getPattern().matcher(
                                t);

                        // Every match in a chunk is handled, not only the first. The pattern needs
                        // a capturing group, since group(1) is read.
                        while (matcher.find()) {
                            for (DeviceFeedbackBase deviceFeedbackBase : deviceFeedback
                                    .getDeviceFeedbacks()) {
                                for (DeviceFeedbackCode deviceFeedbackCode : deviceFeedbackBase
                                        .getDeviceFeedbackCodes()) {
                                    // A failure in one feedback code is logged, and the loops go
                                    // on with the next code.
                                    try {
                                        if (deviceFeedback.tokenized)
                                            deviceFeedbackCode
                                                    .processTokenizedFeedback(
                                                            id,
                                                            splitStringToToken(
                                                                    matcher.group(1),
                                                                    deviceFeedback
                                                                            .getEncodedDelimiter()), varName);
                                        else
                                            deviceFeedbackCode.processFeedback(
                                                    id, matcher.group(1), varName);
                                    } catch (Exception e) {
                                        Log.w("IRULE_FEEDBACK",
                                                "Exception thrown while matching feedback",
                                                e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty delimiter is used as a regex for split. With no delimiter the text is cut into
     * three-character tokens and any remainder is dropped, so an 8-character string gives 2 tokens
     * that cover its first 6 characters.
     */
    private String[] splitStringToToken(String source, String delimiter) {
        String[] tokens;
        if (delimiter != null && delimiter.length() > 0)
            tokens = source.split(delimiter);
        else {
            tokens = new String[source.length() / 3];
            for (int i = 0; i < tokens.length; ++i)
                tokens[i] = source.substring(i * 3, (i + 1) * 3);
        }
        return tokens;
    }

    private String[] splitStringByLength(String source, int length) {
        // With length 2 and a 20-character source the chunk size is 6, and 20 % 6 = 2, so there
        // are 4 chunks: 0-6, 6-12, 12-18 and a short last chunk, 18-20.
        if (length <= 0 || length * 3 >= source.length())
            return new String[]{source};

        String[] tokens = new String[source.length() % (length * 3) == 0 ? source.length() / (length * 3) :
                source.length() / (length * 3) + 1];
        for (int i = 0; i < tokens.length; ++i) {
            tokens[i] = source.substring(i * length * 3, (i + 1) * (length * 3) <= source.length() ? (i + 1) * (length * 3) : source.length());
        }

        return tokens;
    }

}
