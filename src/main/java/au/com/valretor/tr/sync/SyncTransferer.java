/*
 * Runs the wifi sync protocol over an already open socket, sending and receiving messages in a
 * fixed order and collecting the results in a SyncDataManager. The order is: a handshake with a
 * version check, then summaries, then one acknowledged message per local change. After that come
 * request-and-reply loops for topics, contexts, times, energies, priorities, actions, projects and
 * references, and finally goodbyes. Counts taken from the received summary set the reply loops and
 * the progress total. cancel() may be called from another thread; the flag is checked between
 * messages, and transfer() turns any cancel or error into a notifier call and a null result.
 */
package au.com.valretor.tr.sync;

import android.util.Log;

import au.com.valretor.tr.sync.exception.CancelException;
import au.com.valretor.tr.sync.exception.VersionException;
import au.com.valretor.tr.sync.message.process.IProcessor;
import au.com.valretor.tr.sync.message.process.Processor;
import au.com.valretor.tr.sync.message.receive.IReceiver;
import au.com.valretor.tr.sync.message.receive.Receiver;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgHandshake;
import au.com.valretor.tr.sync.message.send.ISender;
import au.com.valretor.tr.sync.message.send.SendMsg;
import au.com.valretor.tr.sync.message.send.SendMsgHandshake;
import au.com.valretor.tr.sync.message.send.SendMsgNewThought;
import au.com.valretor.tr.sync.message.send.SendMsgReference;
import au.com.valretor.tr.sync.message.send.SendMsgSummary;
import au.com.valretor.tr.sync.message.send.SendMsgUpdAction;
import au.com.valretor.tr.sync.message.send.SendMsgUpdProject;
import au.com.valretor.tr.sync.message.send.Sender;
import au.com.valretor.tr.sync.socket.receive.ISocketReceiver;
import au.com.valretor.tr.sync.socket.receive.SocketReceiver;
import au.com.valretor.tr.sync.socket.receive.SocketReceiverLogger;
import au.com.valretor.tr.sync.socket.send.ISocketSender;
import au.com.valretor.tr.sync.socket.send.SocketSender;
import au.com.valretor.tr.sync.socket.send.SocketSenderLogger;

import java.net.Socket;

public class SyncTransferer
{
	private final static String TAG = "SyncTransferer";	

	private final Socket mSocket; 
	private final UserNotifier mNotifier;

	// sync data manager
	private final SyncDataManager mDataMgr;
	// message processor
	private final IProcessor mProcessor;
	// message receiver and sender
	private IReceiver mReceiver;
	private ISender mSender;

	/**
	 * Written by cancel() from another thread and read by checkNotCancel on the transfer thread,
	 * hence volatile.
	 */
	private volatile boolean cancel;

	public SyncTransferer(
			final UserNotifier notifier
			, final Socket socket
			, final boolean sameDataId)
	{
		mNotifier = notifier;
		mSocket = socket;
		// The processor shares this data manager, so every processed reply lands in mDataMgr,
		// which doTransfer returns.
		mDataMgr = new SyncDataManager(sameDataId);
		mProcessor = new Processor(mDataMgr);
	}

	/**
	 * The main transfer method.
	 */
	public SyncDataManager transfer()
	{
		// Stays null unless doTransfer runs to the end; a CancelException is reported as a cancel,
		// any other exception as a failure with its message, and neither is rethrown.
		SyncDataManager dataMgr = null;

		// Clears any cancel requested before this call.
		cancel = false;

		try
		{
			dataMgr = doTransfer();
		}
		catch (CancelException ce)
		{
			mNotifier.cancelled();
		}
		catch (Exception e)
		{
			Log.v(TAG, "Transfer exception.", e);

			mNotifier.failed("Sync Transfer Failed", e.getMessage());
		}

		return dataMgr;
	}

	private SyncDataManager doTransfer() throws Exception
	{
		// set up logging for socket input & output streams 

		ISocketReceiver socketReceiver = new SocketReceiverLogger(new SocketReceiver(mSocket));
		ISocketSender socketSender = new SocketSenderLogger(new SocketSender(mSocket));

		// set up sender and receiver

		mReceiver = new Receiver(socketReceiver);
		mSender = new Sender(socketSender);

		//----------------------------------------------------------
		// Send/receive handshake messages and verify data version
		//----------------------------------------------------------

		mSender.send(new SendMsgHandshake(SyncConstants.VERSION));

		RecvMsgHandshake handShake = (RecvMsgHandshake)mReceiver.recv(RecvMsg.Type.HANDSHAKE);

		// A peer on a different protocol version stops the exchange before any data moves, and
		// VersionException reaches transfer() as a failure.
		if ( ! SyncConstants.VERSION.equals(handShake.version))
			throw new VersionException();

		checkNotCancel();

		//----------------------------------------------------------
		// Send/receive summary messages
		//----------------------------------------------------------

		mSender.send(new SendMsgSummary(mDataMgr));

		RecvMsg summary = mReceiver.recv(RecvMsg.Type.SUMMARY);

		// Processing the summary fills mDataMgr with the counts that set the progress total and
		// the loop bounds below, so it must come before getTotal and the loops.
		mProcessor.process(summary);

		mNotifier.setTodo(mDataMgr.getTotal());
		mNotifier.startProgress();

		checkNotCancel();

		//----------------------------------------------------------
		// Send new thoughts and updated actions and projects
		//----------------------------------------------------------

		for (SendMsgNewThought msg : mDataMgr.getSndNewThoughtList())
		{
			mSender.send(msg);
			mReceiver.recv(RecvMsg.Type.OK);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		for (SendMsgUpdAction msg : mDataMgr.getSndUpdActionList())
		{
			mSender.send(msg);
			mReceiver.recv(RecvMsg.Type.OK);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		for (SendMsgUpdProject msg : mDataMgr.getSndUpdProjectList())
		{
			mSender.send(msg);
			mReceiver.recv(RecvMsg.Type.OK);

			mNotifier.incDone();

			checkNotCancel();
		}
		
		checkNotCancel();

		for (SendMsgReference msg : mDataMgr.getSndReferenceList())
		{
			mSender.send(msg);
			mReceiver.recv(RecvMsg.Type.OK);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		//----------------------------------------------------------
		// Send/receive lists of topics, contexts, times, energies
		//----------------------------------------------------------

		// topics

		SendMsg nextTopic = new SendMsg(SendMsg.Type.NEXTTOPIC);

		// The loop bound comes from the summary, and each NEXTTOPIC request gets one TOPIC reply;
		// a count of 3 means three requests, three replies and three progress steps.
		for (int i = 0; i < mDataMgr.getNbrTopics(); i++)
		{
			mSender.send(nextTopic);

			RecvMsg topic = mReceiver.recv(RecvMsg.Type.TOPIC);

			mProcessor.process(topic);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		// contexts

		SendMsg nextContext = new SendMsg(SendMsg.Type.NEXTCONTEXT);

		for (int i = 0; i < mDataMgr.getNbrContexts(); i++)
		{
			mSender.send(nextContext);

			RecvMsg context = mReceiver.recv(RecvMsg.Type.CONTEXT);

			mProcessor.process(context);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		// times

		SendMsg nextTime = new SendMsg(SendMsg.Type.NEXTTIME);

		for (int i = 0; i < mDataMgr.getNbrTimes(); i++)
		{
			mSender.send(nextTime);

			RecvMsg time = mReceiver.recv(RecvMsg.Type.TIME);

			mProcessor.process(time);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		// energies

		SendMsg nextEnergy = new SendMsg(SendMsg.Type.NEXTENERGY);

		for (int i = 0; i < mDataMgr.getNbrEnergies(); i++)
		{
			mSender.send(nextEnergy);

			RecvMsg energy = mReceiver.recv(RecvMsg.Type.ENERGY);

			mProcessor.process(energy);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		// priorities 

		SendMsg nextPriority = new SendMsg(SendMsg.Type.NEXTPRIORITY);

		for (int i = 0; i < mDataMgr.getNbrPriorities(); i++)
		{
			mSender.send(nextPriority);

			RecvMsg priority = mReceiver.recv(RecvMsg.Type.PRIORITY);

			mProcessor.process(priority);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		//----------------------------------------------------------
		// Send/receive actions
		//----------------------------------------------------------

		SendMsg nextAction = new SendMsg(SendMsg.Type.NEXTACTION);

		for (int i = 0; i < mDataMgr.getNbrActions(); i++)
		{
			mSender.send(nextAction);

			// The peer may answer END instead of ACTION; that reply is not processed, but the loop
			// still runs to its full count and still advances progress.
			RecvMsg rcvMsg = mReceiver.recv(RecvMsg.Type.ACTION, RecvMsg.Type.END);

			if (rcvMsg.type == RecvMsg.Type.ACTION)
				mProcessor.process(rcvMsg);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		//----------------------------------------------------------
		// Send/receive projects
		//----------------------------------------------------------

		SendMsg nextProject = new SendMsg(SendMsg.Type.NEXTPROJECT);

		for (int i = 0; i < mDataMgr.getNbrProjects(); i++)
		{
			mSender.send(nextProject);

			RecvMsg rcvMsg = mReceiver.recv(RecvMsg.Type.PROJECT, RecvMsg.Type.END);

			if (rcvMsg.type == RecvMsg.Type.PROJECT)
				mProcessor.process(rcvMsg);

			mNotifier.incDone();

			checkNotCancel();
		}

		checkNotCancel();

		//----------------------------------------------------------
		// Send/receive references
		//----------------------------------------------------------

		SendMsg nextReference = new SendMsg(SendMsg.Type.NEXTREFERENCE);

		for (int i = 0; i < mDataMgr.getNbrReferences(); i++)
		{
			mSender.send(nextReference);

			RecvMsg rcvMsg = mReceiver.recv(RecvMsg.Type.REFERENCE, RecvMsg.Type.END);

			if (rcvMsg.type == RecvMsg.Type.REFERENCE)
				mProcessor.process(rcvMsg);

			mNotifier.incDone();

			checkNotCancel();
		}

		//----------------------------------------------------------
		// Exchange goodbyes
		//----------------------------------------------------------

		SendMsg goodbye = new SendMsg(SendMsg.Type.GOODBYE);

		// Goodbyes are exchanged only after every loop, and the peer's GOODBYE must arrive before
		// the data manager is returned.
		mSender.send(goodbye);

		mReceiver.recv(RecvMsg.Type.GOODBYE);

		//
		// done
		//

		return mDataMgr;
	}

	public void cancel()
	{
		cancel = true;
	}

	/**
	 * Called between messages, so a cancel takes effect at the next check and not during a send or
	 * receive in progress. Sending CANCEL is best effort: its errors are dropped so that the
	 * CancelException always follows.
	 */
	private void checkNotCancel()
	throws CancelException
	{
		if (cancel)
		{
			try
			{
				// attempt to notify other side has cancelled
				mSender.send(new SendMsg(SendMsg.Type.CANCEL));
			}
			catch (Exception e) {} // ignore exceptions here

			throw new CancelException();
		}
	}
}
