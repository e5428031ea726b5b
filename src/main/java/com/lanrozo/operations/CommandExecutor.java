/*
 * Runs a dedicated looper thread that takes command messages, decodes the bit flags in
 * Message.what and sends device codes through each device's gateway. call() must run first on its
 * own thread to create the looper and handler; until then getHandler() returns null and stop() has
 * nothing to quit. In handleMessage a STOP bit either clears queued repeats or sends an IR stop.
 * Otherwise module commands are forwarded unchanged, and code commands are looked up in the device
 * files, converted for the gateway type and sent. REPEAT messages put themselves back on the
 * queue, first after 300 ms and then every 500 ms, and the smoothRepeat field carries the
 * per-message decision into encapsulateSendCommand.
 */
package com.lanrozo.operations;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.gateways.OnBoardIRGateway;
import com.lanrozo.gateways.fc.FCGateway;
import com.lanrozo.gateways.gc.GCGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.modules.GatewayService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommandExecutor implements Callable<Integer>, Handler.Callback {
    private static final String LOG_TAG = CommandExecutor.class.getSimpleName();
    /**
     * Volatile because call() assigns handler and looper on the looper thread, while stop() and
     * getHandler() read them from other threads; both stay null until call() has run.
     */
    private volatile Handler handler;
    private volatile Looper looper;
    /**
     * Reset at the start of every message and set by checkSmoothRepeat in the command path;
     * encapsulateSendCommand reads it to decide on the message id, so it only describes the
     * message being handled.
     */
    private boolean smoothRepeat = false;
    /**
     * Repetition passed to encapsulateSendCommand on every smooth-repeat pass after the first; FC
     * gateways receive it capped at 7.
     */
    private int DEFAULT_SMOOTH_REPEAT_VALUE = 15;
    /**
     * Any value not above zero makes encapsulateSendCommand fall back to the code's own
     * repetition.
     */
    private int NO_REPEAT_VALUE = -1;

    public static final String PARAM_COMMAND_NAME = "commandName";
    public static final String PARAM_MESSAGE_ID = "messageId";
    public static final String PARAM_REPETITION = "repetition";

    public void stop()
    {
        // Quitting the loop makes call() return 0; Looper.quit discards pending messages,
        // including queued repeats. This needs call() to have set looper first.
        looper.quit();
    }

    /**
     * Returns the Handler on which command messages are sent.
     *
     * @return the command handler
     */
    public Handler getHandler() {
        // Null until call() has prepared the looper on its thread, so callers must wait for that
        // before posting messages.
        return handler;
    }

    /**
     * Bit flags for Message.what. handleMessage tests each bit with AND, so a combined value can
     * satisfy several checks at once.
     */
    public static class CommandTypes {
        public static final int COMMAND = 0x1; // messages of type Command Information
        public static final int COMMAND_MODULE = 0x2;
        public static final int STOP = 0x1000; // send stop message
        public static final int REPEAT = 0x10; // continue repeating commands
        public static final int ENTRANCE = 0x100; // entrance message, from panel; can be used
        // to remove from message queue -- message usage depends on panel; see
        // implementation
        public static final int REPEAT_COMMAND = COMMAND | REPEAT;
        /**
         * For example REPEAT_COMMAND is 0x11 and REPEAT_COMMAND_ENTRANCE is 0x111;
         * Handler.removeMessages matches what exactly, so a stop removes only queued messages
         * carrying those exact values.
         */
        public static final int REPEAT_COMMAND_ENTRANCE = REPEAT_COMMAND | ENTRANCE;
        public static final int STOP_REPEAT = STOP | REPEAT;
        public static final int STOP_REPEAT_ENTRANCE = STOP | ENTRANCE | REPEAT;
    }

    @Override
    public Integer call() {
        // Must run on the thread that will own the loop: prepare binds a Looper to it, the handler
        // dispatches to this object's handleMessage, and loop() blocks until stop() quits it.
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new Handler(Looper.myLooper(), this);

        Looper.loop();

        return 0;
    }

    /**
     * Finds the device in devices.xml, loads its full definition from device<id>.xml, picks the
     * code by type and name, substitutes the device variables and sends the result through the
     * path's gateway. A missing device, definition or code, or an unlinked path, sends nothing.
     */
    private void encapsulateSendCommand(Long recipientId, String codeType, String codeName, int repetition) {
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,
                Devices.class, "devices.xml");
        Device dev = devices.getDevice(recipientId);

        if (dev != null) {
            com.lanrozo.data.device.Device device2=(com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(recipientId),
                    com.lanrozo.data.device.Device.class, "device" + dev.getId() + ".xml");
            if(device2 !=null) {
                Code code = device2.getCode(codeType, codeName);
                if (code != null) {
                    String commandToSend = code.replaceContentVariableWithValue(device2.getVariables());
                    // A positive repetition overrides the code's value, as with 15 on a smooth
                    // repeat; -1 falls back to code.getRepetition().
                    int commandRepetition = 0;
                    
                    if (repetition > 0) {
                        commandRepetition = repetition;
                    }
                    else {
                    	commandRepetition = code.getRepetition();
                    }

                    // On-board IR gateways get HtcIrData and HTTP gateways get the substituted
                    // text. Every other gateway gets bytes: FC through ConvertCodetoFC, the rest
                    // through ConvertCodetoGC, which is the only converter given the repetition.
                    if (dev.getPath().isLinked()) {
                    	if (dev.getPath().getGateway() instanceof OnBoardIRGateway)
                    	{
                    		HtcIrData irData = ConvertCodetoHTC.getConvertCommand(commandToSend, codeType);
                    		dev.getPath().getGateway().sendData(irData, dev.getPath(), null);
						}
                        else if (!(dev.getPath().getGateway() instanceof HTTPGateway)) {
                        /*
                         * non-HTTP gateways get the command converted to bytes
                         */
                            byte[] data = null;
                            /**
                             * FC gateways use their own conversion
                             */
                            if (dev.getPath().getGateway() instanceof FCGateway) {
                                data = ConvertCodetoFC.getConvertCommand(commandToSend,
                                        codeType);
                            } else {
                                data = ConvertCodetoGC.getConvertCommand(commandToSend,
                                        codeType, commandRepetition);
                            }
                            /*
                             * FC gateways also need the command name and
                             * repetition, capped at 7
                             */
                            Map<String, Object> otherParams = new HashMap<String, Object>();
                            if (dev.getPath().getGateway() instanceof FCGateway) {
                                int noOfRepetition;
                                // Caps the count: 15 gives 7, 10 gives 7, and 3 stays 3.
                                if (commandRepetition == DEFAULT_SMOOTH_REPEAT_VALUE || commandRepetition > 7)
                                    noOfRepetition = 7;
                                else
                                	noOfRepetition = commandRepetition;
                                otherParams.put(PARAM_COMMAND_NAME, codeName);
                                otherParams.put(PARAM_REPETITION, noOfRepetition);
                            }

                            // Both branches make the same sendData call. The only difference is
                            // message id 1, added to otherParams on smooth-repeat passes; non-FC
                            // gateways otherwise receive an empty map.
                            if (smoothRepeat && repetition > 0) {
                                otherParams.put(PARAM_MESSAGE_ID, 1);
                                dev.getPath().getGateway()
                                        .sendData(data, dev.getPath(), otherParams);
                            } else {
                                dev.getPath().getGateway()
                                        .sendData(data, dev.getPath(), otherParams);
                            }

                        } else {
                            dev.getPath().getGateway()
                                    .sendData(commandToSend, dev.getPath(), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends IR Stop command
     */
    private void sendStopIRCommand(Long recipientId, String codeName) {
        // Only linked paths with IR output on a GC or FC gateway get a stop, and the FC stop also
        // names the code; a STOP for any other device does nothing.
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,
                Devices.class, "devices.xml");
        Device dev = devices.getDevice(recipientId);

        if (dev != null) {
            if (dev.getPath().isLinked()
                    && (dev.getPath().getGateway() instanceof GCGateway)
                    && dev.getPath().getOutputType().equalsIgnoreCase("IR")) {
                ((GCGateway) dev.getPath().getGateway()).sendStopIR(dev.getPath());
            } else if (dev.getPath().isLinked()
                    && dev.getPath().getGateway() instanceof FCGateway
                    && dev.getPath().getOutputType().equalsIgnoreCase("IR")) {
                ((FCGateway) dev.getPath().getGateway()).sendStopIR(dev.getPath(), codeName);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // check for data.
        // if there is, send it.

        smoothRepeat = false;

        // ENTRANCE is only logged here; its effect comes through the STOP handling below.
        if ((msg.what & CommandTypes.ENTRANCE) == CommandTypes.ENTRANCE) {
            Log.i(LOG_TAG, "Entrance made it into CommandExecutor");
        }

        // With the STOP bit set no command is sent, even if COMMAND bits are also present.
        if ((msg.what & CommandTypes.STOP) == CommandTypes.STOP) {
            Log.v(LOG_TAG, "Stop bit was set");
            if ((msg.what & CommandTypes.ENTRANCE) == CommandTypes.ENTRANCE) {
                Log.v(LOG_TAG, "Entrance was also set.  removing entrance commands");
                // Drops queued entrance repeats, then notifies the status handler with what 8 and
                // arg1 1.
                handler.removeMessages(CommandTypes.REPEAT_COMMAND_ENTRANCE);
                StartApplicationLaunch.updateStatusHandler.obtainMessage(
                        8, 1, 0).sendToTarget();
            } else if ((msg.what & CommandTypes.REPEAT) == CommandTypes.REPEAT) {
                Log.v(LOG_TAG, "Entrance was NOT! set. removing non-entrance repeating");
                // Without ENTRANCE only repeats queued as REPEAT_COMMAND (0x11) are removed,
                // leaving entrance repeats queued.
                handler.removeMessages(CommandTypes.REPEAT_COMMAND);
                StartApplicationLaunch.updateStatusHandler.obtainMessage(
                        8, 1, 0).sendToTarget();
            } else {
                Log.v(LOG_TAG, "NEED TO SEND STOP IR COMMAND");
                // A plain STOP casts msg.obj to CommandInformation, so a STOP without REPEAT or
                // ENTRANCE must carry one.
                CommandInformation comInfo = (CommandInformation) msg.obj;
                sendStopIRCommand(comInfo.getRecpientID(), comInfo.getCodeName());
            }
        } else {
            // Loaded once and shared by both branches below; the module and command bits are
            // checked independently.
            Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,
                    Devices.class, "devices.xml");

            // The data here is already prepared and is sent unchanged with its parameters. A
            // recipient missing from the device list ends in an exception, which the catch logs.
            if ((msg.what & CommandTypes.COMMAND_MODULE) == CommandTypes.COMMAND_MODULE
                    && msg.obj instanceof GatewayService.ModuleCommandInfo) {

                GatewayService.ModuleCommandInfo commandInfo = (GatewayService.ModuleCommandInfo) msg.obj;
                Device device = devices.getDevice(commandInfo.recipient);
                try {
                    if (device.getPath() != null && device.getPath().isLinked()) {
                        device.getPath().getGateway()
                                .sendData(commandInfo.data, device.getPath(), commandInfo.otherParams);
                    }

                    Log.v(LOG_TAG, "SENT DATA AT : " + (new Date()).getTime());

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to Process CommandInformation Message", e);
                }
            }
            if ((msg.what & CommandTypes.COMMAND) == CommandTypes.COMMAND
                    && msg.obj instanceof CommandInformation) {

                CommandInformation comInfo = (CommandInformation) msg.obj;
                // Stored in the field so that encapsulateSendCommand and the REPEAT block below
                // both see it.
                smoothRepeat = checkSmoothRepeat(comInfo, devices);
                
                try {
                    // On the first REPEAT_COMMAND pass comInfo.isSmoothRepeat() is false, so -1 is
                    // passed and the code's own repetition is used; the REPEAT block then sets the
                    // flag, and every later pass sends 15.
                    encapsulateSendCommand(comInfo.getRecpientID(), comInfo.getCodeType(), comInfo.getCodeName(), smoothRepeat && comInfo.isSmoothRepeat() ? DEFAULT_SMOOTH_REPEAT_VALUE : NO_REPEAT_VALUE);
                    Log.v(LOG_TAG, "SENT DATA AT : " + (new Date()).getTime());
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Failed to Process CommandInformation Message", e);
                }

            }
            // Requeues only when this message qualified for smooth repeat. The copy keeps the same
            // what and the same CommandInformation object, so the flag set below persists, and the
            // loop runs until a STOP|REPEAT message removes the queued copy or stop() quits.
            if ((msg.what & CommandTypes.REPEAT) == CommandTypes.REPEAT
                    && msg.obj instanceof CommandInformation && smoothRepeat) {
                CommandInformation comInfo = (CommandInformation) msg.obj;

                /**
                 * repeat - re-add the command to the queue; the first
                 * repeat follows sooner than the later ones.
				 */

                if (comInfo.isSmoothRepeat()) {
                    handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), 500);
                    Log.v(LOG_TAG, "Repeating Command - Adding to queue in " + 500 + " ms");
                } else {
                    // A held command is sent at 0, 300, 800 and 1300 ms, then every 500 ms.
                    int firstInterval = 300;
                    comInfo.setSmoothRepeat(true);
                    handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), firstInterval);
                    Log.v(LOG_TAG, "Repeating Command - Adding to queue in " + firstInterval + " ms");
                }

            }
        }
        // Returning true tells the Handler that the message was handled.
        return true;
    }

    private boolean checkSmoothRepeat(CommandInformation comInfo,Devices devices)
    {
        // True only when a repeat is requested with repeatDelay exactly 0 and the device is linked
        // through a GC or FC gateway with IR output; HTTP and on-board IR devices never repeat
        // through the queue.
        Device device= devices.getDevice(comInfo.getRecpientID());
        boolean isSmoothRepeat=comInfo.isCommandRepeat() && comInfo.getRepeatDelay() == 0
                && device != null && device.getPath().isLinked()
                && ((device.getPath().getGateway() instanceof GCGateway || device
                .getPath().getGateway() instanceof FCGateway))
                && (device.getPath().getOutputType()
                .equalsIgnoreCase("IR"));
        return isSmoothRepeat;
    }
}
