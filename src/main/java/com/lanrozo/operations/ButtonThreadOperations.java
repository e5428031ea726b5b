/*
 * Runs the actions behind panel buttons when they are pressed and released, spacing them out in
 * time and handing each one to an Android Handler. A press turns the element's executables into
 * CommandInformation entries in a queue. Each Delay value is summed into the wait before the next
 * real command. executeNextCommand takes the head, waits out its delay on the Handler and calls
 * execute, which dispatches it and then calls executeNextCommand again, so the queue drains one
 * entry at a time. Repeatable buttons end their queue with a listener entry that presses the
 * button again after the repeat delay while it is still repeating. A release clears that flag,
 * sends release or stop codes, and drops the element's queued entries.
 */
package com.lanrozo.operations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.globalmacros.GlobalMacro;
import com.lanrozo.data.panel.AutoEnter;
import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Conditional;
import com.lanrozo.data.panel.Delay;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.InputVariable;
import com.lanrozo.data.panel.LaunchAction;
import com.lanrozo.data.panel.LinkAction;
import com.lanrozo.data.panel.MediaControl;
import com.lanrozo.data.panel.NavigationAction;
import com.lanrozo.data.panel.PushRelease;
import com.lanrozo.data.panel.Repeat;
import com.lanrozo.data.panel.SetVariable;
import com.lanrozo.data.panel.Toggle;
import com.lanrozo.data.panel.WakeOnLan;
import com.lanrozo.gateways.fc.FCGateway;
import com.lanrozo.gateways.gc.GCGateway;
import com.lanrozo.utils.VariableExpressionSolver;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each instance keeps its own queue and flags; auto-enter repeats are restarted through
 * InitApplication.backgroundThreadOperations rather than through this instance.
 */
public class ButtonThreadOperations {
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so every
	 * delayed send and re-press runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Index 0 is the next entry to run; each entry's command delay is in seconds, measured from
	 * the previous entry.
	 */
	private ArrayList<CommandInformation> queue = new ArrayList<CommandInformation>();
	/**
	 * True while the chain of delayed sends is running; startCommandListener starts
	 * executeNextCommand only when this is false, so new entries otherwise wait their turn.
	 */
	private boolean isCommandExecuting = false;
	/**
	 * Set between posting a delayed send and running it, when the queue may already be empty but a
	 * command is still waiting.
	 */
	private boolean isCommandPending = false;
	/**
	 * Holds only the most recently posted re-press, which is what stopCommandListener cancels.
	 */
	private Runnable executeNextCommandRunnable;
	
	private final static String LOG_TAG = "BUTTON_THREAD";
	/**
	 * In seconds like the other command delays, so 0.75 becomes a 750 ms wait in
	 * executeNextCommand.
	 */
	private final static double MESSAGE_HIDE_DELAY = .75; 
	//minimum time for which the button must be pressed for the first repeat command to be executed
	public final static int repeatMinStartTime = 200;
	//minimum time for which the button must be pressed for the last repeat command to be executed
	public final static int repeatMinStopTime = 100;

	/**
	 * Handles release. A hold shorter than repeatMinStartTime retries itself after
	 * repeatMinStopTime. For example, a 150 ms press fails the 200 ms check, and the retry at 250
	 * ms passes and sends the stop codes.
	 */
	synchronized public void stopCommandListener(final Object viewObject){
		Log.v(LOG_TAG,"Stopping Command Listener");	
		BaseElement view = (BaseElement) viewObject;
		
		//record the time at which the command was stopped
		view.setStopCommandTime(System.currentTimeMillis());
		
		// The release command goes straight to execute, skipping the queue and its delays.
		if (PushRelease.class.isInstance(viewObject) && ((PushRelease) viewObject).isPushRelease() == true) {
			Executable release = ((PushRelease) viewObject).getReleaseCommand();
			if(release != null){
				execute(release.getCommandInformation());
			}
		}

		// Clearing the repeating flag is what stops the posted re-press, because its runnable
		// checks isRepeating when it runs.
		if(Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable()){
			((Repeat) viewObject).setFirstTapCompleted(false);
			((Repeat) viewObject).setRepeating(false);
			CommandInformation commandInfo;
			
			//if the command was pressed for at least repeatMinStartTime milliseconds, send the 4096 txrx command for smooth IR repeat
			if(view.getStopCommandTime() - view.getStartCommandTime() >= repeatMinStartTime){
				Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,Devices.class,"devices.xml");
				
				// Only Command executables can use smooth repeat; each one that passes
				// checkSmoothRepeat gets code 4096 with its own information.
				for(Executable exec : ((Repeat) viewObject).getExecutableCommands()){
					if(exec instanceof Command){
						commandInfo = exec.getCommandInformation();
						if(checkSmoothRepeat(viewObject, commandInfo, devices)){	
							execute(4096, commandInfo);
						}
					}
				}
				// The codes 4096, 4368 and 4112 all carry the 0x1000 bit, so the execute overloads
				// send them at the front of the command handler's queue.
				if(AutoEnter.class.isInstance(viewObject)){
					//turn the repeat for etr toggle off
					execute(4368);
				}
				else{
					//turn the send button set to highlight off
					execute(4112);

				}
				// Cancels the pending re-press so a finished hold does not trigger one more press.
				handler.removeCallbacks(executeNextCommandRunnable);
			}
			else{
				// A hold that is still too short is checked again later, so the stop codes still
				// go out once the threshold has passed.
				try{
					handler.postDelayed(new Runnable(){
						public void run(){
							stopCommandListener(viewObject);
						}
					},repeatMinStopTime);
				}
				catch(Exception e){
					Log.w(LOG_TAG,"An error occurred while stopping command.");
				}
			}
		}
		// Matches are collected first and removed afterwards, because removing from the list while
		// iterating it would throw ConcurrentModificationException. Matching is by reference to
		// the released element.
		ArrayList<CommandInformation> toBeRemoved = new ArrayList<CommandInformation>();
		for(CommandInformation cmd : queue){
			if(cmd.getViewObject() == viewObject){
				toBeRemoved.add(cmd);
			}
		}
		queue.removeAll(toBeRemoved);
	}
	
	/**
	 * Handles a press and is also called by the repeat runnable after setFirstTapCompleted(true).
	 * Push-release and toggle elements send one command directly. Other command holders queue all
	 * their commands.
	 */
	synchronized public void startCommandListener(final Object viewObject){
		
		// With nothing queued or waiting on its delay, a leftover executing flag must not stop
		// this press from starting the queue.
		if(queue.size() == 0 && isCommandPending == false){
			isCommandExecuting = false;
		}
    
		Log.v(LOG_TAG,"Starting Command Listener");		 
		// Every element passed here must be a BaseElement; any other type throws
		// ClassCastException.
		BaseElement view = (BaseElement) viewObject;
    
		view.setStartCommandTime(System.currentTimeMillis());
			
		// An element that is both push-release and toggle takes only the push path.
		if(PushRelease.class.isInstance(viewObject) && ((PushRelease) viewObject).isPushRelease() == true){
			execute(((PushRelease) viewObject).getPushCommand().getCommandInformation());
		}
		else if(Toggle.class.isInstance(viewObject) && ((Toggle) viewObject).isToggle() == true){
			execute(((Toggle) viewObject).getNextCommand().getCommandInformation());
		}
		else if (HasExecutableCommands.class.isInstance(viewObject)) {

			// The loop below walks this new list rather than the element's own list.
			ArrayList<Executable> commands = new ArrayList<Executable>();
			commands.addAll(((HasExecutableCommands) viewObject).getExecutableCommands());
			
			addCommandInfoToQueue(viewObject,commands,false);
			
			// If a chain is already running, it reaches these entries when the earlier ones
			// finish.
			if(isCommandExecuting == false){
				executeNextCommand();
			}
		}
	}
	
	/**
	 * Delay executables are never queued; their values are summed into the delay of the next real
	 * command. For example, [Delay 0.5, Delay 0.25, A, B] queues A with 0.75 s and B with 0. With
	 * ignoreRepeat, entries are inserted at the head in order and no repeat listener is added.
	 */
	private void addCommandInfoToQueue(Object viewObject,
			ArrayList<Executable> commands, boolean ignoreRepeat) {
		
		// Devices are needed to check each command's recipient for smooth repeat.
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,Devices.class,"devices.xml");

		Executable command = null;
		CommandInformation commandInfo = null;
		boolean showMessage = false;
		double messageDelay = 0;
		double delay = 0;
		double repeatDelay = 0;
		// After the loop this is non-zero only when the list ends with a Delay, so that delay has
		// no command of its own to attach to.
		double previousCmdDelay = delay;

		
		// A normal press appends to the tail; conditional and macro results start at the head so
		// they run before anything already waiting.
		int cmdIndex = queue.size();
		if(ignoreRepeat){
			cmdIndex = 0;
		}

		//walk the commands, carrying accumulated delays over to the next command
		Iterator<Executable> it = commands.iterator();
		while(it.hasNext()){
			command = it.next();
			if(Delay.class.isInstance(command)){
				previousCmdDelay = delay + ((Delay) command).getValue();
				delay = previousCmdDelay;
			}
			else{
				
				commandInfo = command.getCommandInformation();
				// The delay applies only to this command, because it is reset to 0 after each
				// queued command.
				commandInfo.setCommandDelay(delay);
				commandInfo.setExecutable(command);
				
				if(Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable() && AutoEnter.class.isInstance(viewObject) == false){
					commandInfo.setCommandRepeat(true);
					commandInfo.setSmoothRepeat(false);
					commandInfo.setFirstTapCompleted(((Repeat) viewObject).isFirstTapCompleted());
					// Example: a repeat delay of 0.5 and a command length of 0.25 give 750.
					commandInfo.setRepeatDelay((((Repeat) viewObject).getRepeatDelay() + ((HasExecutableCommands) viewObject).getCommandLength()) * 1000);
				}
				
				if(AutoEnter.class.isInstance(viewObject)){
					// execute adds the 0x100 bit to the command id for entries marked as an
					// entrance.
					commandInfo.setEntrance(true);
				}

				// Of the message commands in the list, the last one decides whether a hide entry
				// is needed.
				if(commandInfo.isMessage() && commandInfo.isShow()){
					showMessage = true;
				}

				if(commandInfo.isMessage() == true && commandInfo.isShow() == false){
					showMessage = false;
				}
				
				// On a repeatable button, smooth-repeat commands are queued only on the first tap,
				// so re-presses skip them; other commands are queued on every press. The first tap
				// also adds 300 ms to the listener's wait.
				if((command instanceof Command) && Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable() == true){
					if(checkSmoothRepeat(viewObject, commandInfo, devices)){	
						if(((Repeat) viewObject).isFirstTapCompleted() == false){
							addToQueue(commandInfo,cmdIndex);
						}
					}
					else{
						addToQueue(commandInfo,cmdIndex);
					}

					if(((Repeat) viewObject).isFirstTapCompleted() == false){
						repeatDelay = 300;
					}
				}
				else{
					addToQueue(commandInfo,cmdIndex);
				}

				// Inserted entries keep their list order by moving the index one step forward;
				// appended entries always go to the current tail.
				if(ignoreRepeat == true){
					++cmdIndex;
				}
				else{
					cmdIndex = queue.size();
				}
				delay = 0;
				previousCmdDelay = delay;
			}
		}
		
		//a trailing delay of inserted commands is carried over to the command that follows them in the queue
		if(ignoreRepeat == true && cmdIndex < queue.size() && previousCmdDelay > 0){
			CommandInformation next = queue.get(cmdIndex);
			next.setCommandDelay(next.getCommandDelay() + previousCmdDelay);
		}
		
		//if the commands showed a message, it must be hidden again afterwards
		if(queue.size() > 0){
			//get the last information command
			CommandInformation prevCommandInformation = queue.get(queue.size()-1);
			// A hide entry is added only if the last entry is not already a hide. It uses the
			// trailing delay, or 0.75 s when there is none.
			if(showMessage == true && (prevCommandInformation.isMessage() == false || prevCommandInformation.isShow() == true) ){
				if(previousCmdDelay == 0){
					messageDelay = MESSAGE_HIDE_DELAY;
				}
				else{
					messageDelay = previousCmdDelay;
				}
				
				//add a command at the end of the queue to hide the message
				CommandInformation messageControlInfo = new CommandInformation();
				messageControlInfo.setMessage(true);
				messageControlInfo.setShow(false);
				messageControlInfo.setCommandDelay(messageDelay);
				addToQueue(messageControlInfo,queue.size());
			}
		}
		
		//add a command listener at the end of the queue if we are repeating
		if(ignoreRepeat == false && Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable() == true){
			Repeat object = ((Repeat) viewObject);
			double listenerDelay = object.getRepeatDelay() + (repeatDelay/1000);
			
			if(object.isFirstTapCompleted() == false){
				// Only the first tap sets repeating; stopCommandListener is what clears it.
				object.setRepeating(true);
			}
			
			CommandInformation listenerInfo = new CommandInformation();
			listenerInfo.setRepeatCommandListener(true);
			listenerInfo.setCommandDelay(listenerDelay);
			listenerInfo.setViewObject(viewObject);
			addToQueue(listenerInfo,queue.size());
		}
		
	}
	
	
	private void addToQueue(CommandInformation commandInformation, int index) {
		// The index may equal the size to append; a larger index would throw
		// IndexOutOfBoundsException.
		queue.add(index,commandInformation);
	}

	private void removeFromQueue(CommandInformation commandInformation) {
		queue.remove(commandInformation);
	}
	
	public void clearQueue(){
		// Sends that were already posted to the handler still run.
		queue.clear();
	}
	
	/**
	 * Removes the head and handles it. A normal entry posts a delayed execute, which calls back
	 * here to continue the chain. A listener entry ends the chain and schedules a re-press. The
	 * return value is always null.
	 */
	final CommandInformation executeNextCommand(){
		double commandDelay = 0;
		if(queue.size() > 0){
			CommandInformation commandInformation = queue.get(0);
			queue.remove(0);
			if(queue.size() > 0){
				this.isCommandExecuting = true;
			}
			else{
				this.isCommandExecuting = false;
			}
		
			if(commandInformation != null){
				
				// The chain stops here for ordinary buttons; the next press, posted after the
				// delay, builds a new queue.
				if(commandInformation.isRepeatCommandListener()){
					final Object viewObject = commandInformation.getViewObject();
					// Delays are stored in seconds and Handler delays are in milliseconds.
					commandDelay = commandInformation.getCommandDelay() * 1000;
					isCommandExecuting = false;

					//after the repeat delay, press the button again if it is still repeating
					executeNextCommandRunnable = new Runnable(){
						  public void run(){
								// Checked when the runnable runs, not when it is posted, so a
								// release in between prevents the press.
								if(((Repeat) viewObject).isRepeating() == true){
									((Repeat) viewObject).setFirstTapCompleted(true);
									//auto-enter buttons are restarted through the background thread operations
									if(AutoEnter.class.isInstance(viewObject)){
										InitApplication.backgroundThreadOperations.startCommandListener(viewObject);
									}
									else{
										startCommandListener(viewObject);
									}
								}
						  }
						};
					
						 //wait X milliseconds and then press the button again
						handler.postDelayed(executeNextCommandRunnable,(long) commandDelay);
						
						//an auto-enter that is still repeating moves on to the next queued command right away
						if(((Repeat) viewObject).isRepeating() == true && AutoEnter.class.isInstance(viewObject)){
							executeNextCommand();
						}
				}
				else{
					commandDelay = commandInformation.getCommandDelay() * 1000;
					this.isCommandExecuting = true;
					// Marks that a send is waiting, even if the queue is now empty.
					isCommandPending = true;
					//wait X milliseconds and then send the command
					handler.postDelayed(new Runnable(){
						  public void run(){
							  // Cleared before execute, which itself calls executeNextCommand to
							  // start the next entry.
							  isCommandPending = false;
							  execute(commandInformation);
						  }
						}, (long) commandDelay);
				}
			}
		}
		else{
			this.isCommandExecuting = false;
		}
		return null;
	}
	
	/**
	 * Codes with the 0x1000 bit jump ahead of messages already queued on the command handler;
	 * others join the back. For example, 4096 & 0x1000 is 4096, so it goes to the front, while 17
	 * & 0x1000 is 0, so it goes to the back.
	 */
	private void execute(int command,CommandInformation commandInformation) {
		if((command & 0x1000) == 4096){
			Message msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(command,commandInformation);
			GlobalApplication.getApplication().getCommandHandler().sendMessageAtFrontOfQueue(msg);
		}
		else{
			GlobalApplication.getApplication().getCommandHandler().obtainMessage(command,commandInformation).sendToTarget();
		}
	}
	
	/**
	 * Dispatches one entry by its kind. Most kinds build a Message for the status handler or the
	 * command handler. Conditionals and macros instead insert their commands at the head, which
	 * the closing executeNextCommand then starts.
	 */
	private void execute(CommandInformation commandInformation) {
		Message msg = null;
		Handler handler = null;
		boolean allowNextCommand = false;
		
		if(commandInformation.isConditional() && commandInformation.getExecutable() != null){
			Executable conditional = commandInformation.getExecutable();
			
			ArrayList<Executable> commands = new ArrayList<Executable>();
			// Only the commands returned by evaluate are queued, at the head.
			commands.addAll(((Conditional) conditional).evaluate());
			
			addCommandInfoToQueue(commandInformation.getViewObject(),commands,true);
		}
		else if (commandInformation.isMessage()) {
			com.lanrozo.data.panel.Message msgObject = (com.lanrozo.data.panel.Message) commandInformation.getExecutable();

			//send this to the status handler to show or hide the message overlay
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(8);

			// arg1 is 0 to show, with the title and text in the bundle, and 1 to hide.
			if (msgObject != null && msgObject.isShow()) {
				msg.arg1 = 0;
				msg.getData().putString("text", msgObject.getTitle());
				msg.getData().putString("seekbarValue", msgObject.getText());
			}
			else {
				msg.arg1 = 1;
			}

			handler = StartApplicationLaunch.updateStatusHandler;
		}
		else if (commandInformation.isInputVariable() && commandInformation.getInputVariableVarName() != null && commandInformation.getExecutable() != null) {
			// The chain pauses here: OK continues it through executeNextCommand, and Cancel
			// empties the queue instead.
			allowNextCommand = true;
			
			InputVariable var = (InputVariable) commandInformation.getExecutable();
			final String variableName = var.getVariableName();
			final String defaultValue = var.getDefaultValue();
			String title = var.getTitle();
			String text = var.getText();
			String textToDisplay = defaultValue;
			
			// The variable's current value, when one exists, replaces the default as the preset
			// text.
			if(VariableExpressionSolver.getVariableContainer() != null && VariableExpressionSolver.getVariableValue(variableName) != null){
				textToDisplay = String.valueOf(VariableExpressionSolver.getVariableValue(variableName));
			}
			

			AlertDialog.Builder alert = new AlertDialog.Builder(StartApplicationLaunch.context);

			alert.setTitle(title);
			alert.setMessage(text);

			// Set an EditText view to get user input 
			final EditText input = new EditText(StartApplicationLaunch.context);
			input.setText(textToDisplay);
			alert.setView(input);
			// The dialog cannot be dismissed by back or by tapping outside, so the chain resumes
			// only through one of its two buttons.
			alert.setCancelable(false);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = String.valueOf(input.getText());
					
					Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(6);
					msg.getData().putString("variableName",variableName);
					msg.getData().putString("variableValue",value);
					// Uses the same message code and bundle keys as the set-variable branch below.
					msg.getData().putString("evaluateAs",SetVariable.SET_VARIABLE_EVALUATE_AS_VALUE);
					
					StartApplicationLaunch.updateStatusHandler.sendMessage(msg);
					
					executeNextCommand();
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//drop the remaining queued commands if the user presses cancel
					clearQueue();
				}
			});

			alert.show();
		}
		else if (commandInformation.isWakeOnLan() && commandInformation.getExecutable() != null) {
			WakeOnLan wol = (WakeOnLan) commandInformation.getExecutable();
			
			//send the wake on lan request to the status handler
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(18);
			// Like the branches below, this one tests fields on the command information but reads
			// the values it sends from the executable.
			msg.getData().putString("macAddress",wol.getMacAddress());
			
			handler = StartApplicationLaunch.updateStatusHandler;
		}
		else if (commandInformation.isMediaControl() && commandInformation.getMediaAction() != null && commandInformation.getExecutable() != null) {
			MediaControl mediaControl = (MediaControl) commandInformation.getExecutable();
			
			//send the media player action to the status handler
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(20);
			msg.getData().putString("mediaPlayerName",mediaControl.getPlayerName());
			msg.getData().putString("mediaAction",mediaControl.getControlOption());
			
			handler = StartApplicationLaunch.updateStatusHandler;
		}
		else if (commandInformation.isLinkAction() && commandInformation.getPanelName() != null && commandInformation.getPageType() != null && commandInformation.getExecutable() != null) {
			LinkAction linkAction = (LinkAction) commandInformation.getExecutable();
			
			//send the panel link to the status handler
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(22);
			msg.getData().putString("panelName",linkAction.getPanelName());
			msg.getData().putString("pageType",linkAction.getPageType());
			msg.getData().putString("pageNumber",String.valueOf(linkAction.getPageNumber()));
			
			handler = StartApplicationLaunch.updateStatusHandler;
		}
		else if (commandInformation.isLaunchAction() && commandInformation.getLaunchOption() != null && commandInformation.getLaunchUrlScheme() != null && commandInformation.getExecutable() != null) {
			LaunchAction launchAction = (LaunchAction) commandInformation.getExecutable();
			
			//send the launch option and url scheme to the status handler
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(24);
			msg.getData().putString("option",launchAction.getOption());
			msg.getData().putString("urlScheme",launchAction.getUrlScheme());
			
			handler = StartApplicationLaunch.updateStatusHandler;
		}
		else if (commandInformation.isNavigationAction() && commandInformation.getNavigationOption() != null && commandInformation.getExecutable() != null) {
			NavigationAction navAction = (NavigationAction) commandInformation.getExecutable();
			
			//send the navigation option to the status handler
			msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(32);
			msg.getData().putString("option",navAction.getOption());
			
			handler = StartApplicationLaunch.updateStatusHandler;
		}

		else if(commandInformation.isSetVariable() && commandInformation.getVariableName() != null){
				msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(6);
				msg.getData().putString("variableName",commandInformation.getVariableName());
				msg.getData().putString("variableValue",commandInformation.getVariableValue());
				msg.getData().putString("evaluateAs",commandInformation.getVariableEvaluateAs());
				
				handler = StartApplicationLaunch.updateStatusHandler;
		}
	
		else if(commandInformation.isMacroAction()){
			
			if(GlobalApplication.globalMacroManager != null){
				// When the manager or the macro is missing, nothing is queued and the chain simply
				// moves on.
				GlobalMacro macro = GlobalApplication.globalMacroManager.getGlobalMacro(commandInformation.getMacroId());
				if(macro != null){
					ArrayList<Executable> commands = new ArrayList<Executable>();
					commands.addAll(macro.getExecutableCommands());
					
					addCommandInfoToQueue(commandInformation.getViewObject(), commands, true);
				}
			}
		}
		else {
			//pick the TXRX command id
			int txrxCommandId = 1;
			//if its a repeat use the repeat txrx command
 			if(commandInformation.isCommandRepeat()){
				txrxCommandId = 17;
			}
 			
 			//add a flag into the txrx command to indicate if we are at an entrance or not
			if(commandInformation.isEntrance()){
				txrxCommandId = txrxCommandId | 0x100;
			}
			
			msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(txrxCommandId,commandInformation);
			handler = GlobalApplication.getApplication().getCommandHandler();
		}


		// The handler stays null for conditional, macro and input-variable entries, which send no
		// message of their own.
		if(handler != null){
        	handler.sendMessage(msg);
        }
		
		// Every kind except the input dialog continues the chain at once.
		if(allowNextCommand == false){
			executeNextCommand();
		}
	}
	
	/**
	 * Applies the same front-of-queue rule as the two-argument overload, for codes sent with no
	 * command information.
	 */
	private void execute(int command){
		if((command & 0x1000) == 4096){
			Message msg = GlobalApplication.getApplication().getCommandHandler().obtainMessage(command);
			GlobalApplication.getApplication().getCommandHandler().sendMessageAtFrontOfQueue(msg);
		}
		else{
			GlobalApplication.getApplication().getCommandHandler().obtainMessage(command).sendToTarget();
		}
	}
	
	/**
	 * Returns true only for a repeatable element with zero repeat delay whose recipient device is
	 * linked through a GCGateway or FCGateway with output type "IR", compared without regard to
	 * case.
	 */
	private boolean checkSmoothRepeat(Object viewObject, CommandInformation command, Devices devices){
		boolean send = false;
		Device dev = devices.getDevice(command.getRecpientID());
		if(Repeat.class.isInstance(viewObject) && ((Repeat) viewObject).isRepeatable() && ((Repeat) viewObject).getRepeatDelay() == 0){
			if(dev != null && dev.getPath().isLinked() && (dev.getPath().getGateway() instanceof GCGateway || dev.getPath().getGateway() instanceof FCGateway) && dev.getPath().getOutputType().equalsIgnoreCase("IR")){
				send = true;
			}
		}
		return send;
	}
}
