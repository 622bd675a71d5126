package emailapp.sync;

import emailapp.app.ItemCommandListener;
import emailapp.mail.MessageListener;
import emailapp.net.CommandHandler;
import emailapp.net.OutgoingRequest;
import emailapp.net.Session;
import emailapp.net.Transport;
import emailapp.protocol.Payload;
import emailapp.resources.Palette;
import emailapp.storage.UserDataFile;
import emailapp.store.MailMessage;
import emailapp.store.MailStore;
import emailapp.app.AppNavigator;
import emailapp.ui.FolderOptions;
import emailapp.util.Resources;

import java.util.Vector;

public abstract class AbstractFolderSync implements CommandHandler,
		ItemCommandListener, Runnable {

	public Transport transport;

	private MessageListener syncListener;
	private MessageListener folderCache;

	// Saved drafts folder
	private UserDataFile draftsFile;
	private MailMessage draftsMessage;

	/**
	 * Flag indicating if any modification is queued in drafts folder.
	 */
	private boolean draftsSaved = true;

	// States
	public boolean saving = false;
	public boolean connected = false;
	public String label;
	public static Object globalLock = new Object();

	// Next UID for drafted/sent messages
	private int lastDraftUid = 100100 + 1;

	// Folder names and pending folders, one for each queued command 8 in order
	private UserDataFile folderFile;
	private Vector pendingFolders = new Vector();
	private Vector folderNames;

	// Recently sent message IDs (used to mark locally replied messages)
	private UserDataFile sentFile;
	private String[] recentSent = new String[0];

	// Account type
	protected short type;

	// Options notified of finished commands
	protected FolderOptions options;

	private int sequence;
	protected String accountId;

	// Info about this account
	public String address;
	public short accountType;
	public String accountName;
	public String displayName;
	public String server;
	public String host;
	public String path;
	public long lastChecked;
	public boolean enabled;

	/**
	 * Current connection state of this account.
	 */
	protected int state;

	public boolean busy = false;

	private Thread worker;
	private boolean stopRequested = false;

	// Per-command delay thresholds; negative entries are never delayed
	private final int[] retryDelays = { -1, -1, 500, 50, 500, -1, -1, -1,
			1000, 1000, 7000, -1, -1, -1, -1, -1, -1 };

	private long busySince = -1;
	private boolean inCallback = false;
	private long lastActivity = System.currentTimeMillis();

	private Vector queue;
	// Minimum number of tokens in a queued command
	private int minTokens = 1;
	private Object queueLock;
	private Object fileLock;

	// Progress callback
	private AppNavigator callback;

	protected AbstractFolderSync(String accountId, String address,
			short accountType, String accountName, String displayName,
			String server, String host, String path, short type,
			FolderOptions options, AppNavigator callback, boolean enabled,
			String startupFolder, Session session) {
		super();
		this.accountId = accountId;
		this.address = address;
		this.accountType = accountType;
		this.accountName = accountName;
		this.displayName = displayName;
		this.server = server;
		this.host = host;
		this.enabled = enabled;
		this.type = type;
		this.options = options;
		this.callback = callback;
		this.state = 1;
		this.path = path;

		this.lastActivity = System.currentTimeMillis();
		this.busySince = -1;

		MailStore.setListener(this);

		stopRequested = false;
		this.worker = new Thread(this);
		this.queue = new Vector(1);
		this.queueLock = new Object();
		this.fileLock = new Object();

		// The worker starts before commands are enqueued; commands 3 and 2 then load the sent
		// list, folder names and drafts folder in that order.
		this.worker.start();
		this.worker.setPriority(Thread.MIN_PRIORITY);
		// Load the recent sent list and the folder names
		this.enqueueWithArgs(3, new String[] { "" });

		if (!Resources.isEmpty(this.accountName)) {
			// Initialize drafts folder message object
			this.draftsMessage = this.createMessage("DRAFTS_MB_ID^###^\n",
					Palette.getText(Palette.draftsTitleId), 10, false);
			this.draftsMessage.draft = true;
			this.enqueueWithArgs(2, new String[] { "" });

			// Switch the drafts folder to the startup account if it differs
			if (!Resources.isEmpty(startupFolder)
					&& !startupFolder.equals(this.accountName)) {
				this.enqueueWithArgs(7, new String[] { startupFolder });
			}
		}

		// Open the session transport
		this.transport = session.transport;
		// The transport opens after the initial commands are queued, so file loading can begin
		// first.
		this.transport.open();

		this.folderCache = new MessageListener(true);
	}

	public abstract String[] headerFields();

	protected abstract void dispatch(int status, Payload payload,
			Object context, OutgoingRequest request);

	protected abstract MailMessage createMessage(String id,
			String title, int kind, boolean flag);

	/**
	 * On pagination/discretion chunk of messages received and saved in file.
	 */
	public final void onMessagesFetched(MailMessage folder, Vector messages) {
		this.pendingFolders.addElement(folder);
		this.enqueueWithArgs(8, MailStore.toStringArray(messages));
	}

	private String buildDraftKey(String key, String accName) {
		final StringBuffer sb = new StringBuffer(accName);
		sb.append("\n");
		sb.append(Integer.toString(accountType));
		sb.append("\n");
		sb.append(key);
		return sb.toString();
	}

	public final boolean saveDraft(MailMessage msg, String accName) {
		if (msg == null || Resources.isEmpty(accName))
			return false;
		else {
			synchronized (fileLock) {
				if (this.folderFile == null)
					this.folderFile = new UserDataFile(
							"OZEMAIL-SPECIAL-FILE-USER-DATA", -1, -1, false,
							"!@$234*@_DRAFTS_FOLDER");
				this.folderFile.setLocked(true);
				boolean stored = msg.store(this.folderFile, accName,
						this.buildDraftKey(msg.key, this.accountName), msg
								.getContent());
				this.folderFile.setLocked(false);
				return stored;
			}
		}
	}

	private synchronized void saveDraftsFolder(String pendingAccName) {
		if (this.callback != null)
			this.callback.report(null, 25, null, null);

		if (this.draftsFile == null)
			this.draftsFile = new UserDataFile(
					"OZEMAIL-SPECIAL-FILE-USER-DATA", -1, -1, false,
					"!@$234*@_DRAFTS_FOLDER");

		MailMessage drafts = new MailMessage("DRAFTS_MB_ID^###^\n", Palette
				.getText(Palette.draftsTitleId), 10, false);
		drafts.draft = true;

		if (Resources.isEmpty(pendingAccName)) {
			// Save an empty drafts folder for the current account
			this.draftsFile.setLocked(true);
			drafts.store(this.draftsFile, this.buildDraftKey(drafts.key,
					this.accountName));
			this.draftsFile.setLocked(false);
		} else {
			// Load the drafts folder of the pending account
			this.draftsFile.setLocked(true);
			this.loadDraftsFolder(pendingAccName);
			this.draftsFile.setLocked(false);

			if (this.callback != null)
				this.callback.report(null, 45, null, null);

			// Store the loaded drafts folder under the pending account
			this.draftsFile.setLocked(true);
			this.draftsMessage.store(this.draftsFile, this.buildDraftKey(
					this.draftsMessage.key, pendingAccName));
			this.draftsFile.setLocked(false);
		}

		if (this.callback != null)
			this.callback.report(null, 65, null, null);

		// next step: save folders list if necessary
		if (this.folderFile != null && this.folderNames != null) {
			for (int i = 0; i < this.folderNames.size(); i++) {
				String path = (String) this.folderNames.elementAt(i);
				MailMessage folder = new MailMessage(path, "", "dummy",
						(short) 0, (short) 0, false, false, false, false, 0, 0,
						10);

				this.folderFile.setLocked(true);
				folder.store(this.folderFile, this.buildDraftKey(folder.key,
						this.accountName));
				this.folderFile.setLocked(false);
			}
		}

		if (this.callback != null)
			this.callback.report(null, 90, null, null);
	}

	private synchronized void loadDraftsFolder(String pendingAccName) {

		synchronized (AbstractFolderSync.globalLock) {
			if (this.callback != null && this.saving)
				this.callback.report(null, 10, null, null);
			MailMessage drafts = this.createMessage("DRAFTS_MB_ID^###^\n",
					Palette.getText(Palette.draftsTitleId), 10, false);
			drafts.draft = true;

			if (this.draftsFile == null)
				this.draftsFile = new UserDataFile(
						"OZEMAIL-SPECIAL-FILE-USER-DATA", -1, -1, false,
						"!@$234*@_DRAFTS_FOLDER");

			if (this.callback != null && this.saving)
				this.callback.report(null, 20, null, null);
			try {
				drafts.store(this.draftsFile, -1, true, this.buildDraftKey(
						drafts.key, pendingAccName), drafts.getContent());

				if (this.callback != null && this.saving)
					this.callback.report(null, 50, null, null);
				// Read the last used UID of this account's drafts
				String[] targetdrafts = this.draftsFile.readRecords("LD_L@($93482"
						+ this.buildDraftKey(drafts.key, pendingAccName));
				// The stored UID must be a single record; otherwise the exception is swallowed and
				// the previous lastDraftUid stays in use.
				if (targetdrafts == null || targetdrafts.length != 1)
					throw new Exception("Invalid mLastDraftsUID!");
				this.lastDraftUid = Integer.parseInt(targetdrafts[0]);
			} catch (Exception e) {
			}

			if (this.callback != null && this.saving)
				this.callback.report(null, 75, null, null);
			this.draftsMessage = drafts;

			// Draft is saved, so fire an event on listener
			if (this.syncListener != null)
				this.syncListener.onDraftSaved(this.draftsMessage);

			if (this.callback != null && this.saving)
				this.callback.report(null, 90, null, null);
		}

		// The drafts folder in memory is as the file holds it.
		this.draftsSaved = true;
		this.saving = false;
	}

	/**
	 * Returns the IDs of recently sent messages.
	 */
	public final String[] getRecentSent() {
		return this.recentSent;
	}

	/**
	 * Adds message IDs to the recent sent list, keeping at most the last 20,
	 * and queues saving the list.
	 */
	public final void addRecent(String[] messageIDs) {
		if (messageIDs == null)
			return;

		final int LIMIT = 20;

		// Twenty or more new IDs replace the list with the last 20 of them.
		if (messageIDs.length >= LIMIT) {
			this.recentSent = new String[LIMIT];
			System.arraycopy(messageIDs, messageIDs.length - LIMIT, this.recentSent, 0, LIMIT);
		} else if (this.recentSent.length + messageIDs.length >= LIMIT) {
			String[] tempSentIDs = this.recentSent;
			this.recentSent = new String[LIMIT];
			// Copy rest of the old messageIDs to the new messageIDs
			System.arraycopy(tempSentIDs, tempSentIDs.length
					+ messageIDs.length - LIMIT, this.recentSent, 0,
					tempSentIDs.length
							- (tempSentIDs.length + messageIDs.length - LIMIT));
			// And then add the new ones to the rest
			System.arraycopy(messageIDs, 0, this.recentSent, tempSentIDs.length
					- (tempSentIDs.length + messageIDs.length - LIMIT),
					messageIDs.length);
		} else {
			String[] tempSentIDs = this.recentSent;
			// Copy the old messageIDs to the new extended messageIDs
			this.recentSent = new String[tempSentIDs.length
					+ messageIDs.length];
			System.arraycopy(tempSentIDs, 0, this.recentSent, 0,
					tempSentIDs.length);
			// And then add whole new ones to the rest
			System.arraycopy(messageIDs, 0, this.recentSent,
					tempSentIDs.length, messageIDs.length);
		}

		this.enqueueWithArgs(4, new String[] { "" });
	}

	/**
	 * Determines if the last state of drafts folder is saved or not.
	 */
	public final boolean isDraftsSaved() {
		return this.draftsSaved;
	}

	/**
	 * The drafts folder message.
	 */
	public final MailMessage getDraftsMessage() {
		return this.draftsMessage;
	}

	/**
	 * Fetch the next available UID for new drafted/sent messages.
	 */
	public final String nextUid() {
		// Returns the current value and then advances it, so consecutive calls give distinct UIDs
		// until lastDraftUid is reloaded from file.
		String ret = Integer.toString(this.lastDraftUid);
		this.lastDraftUid++;
		return ret;
	}

	/**
	 * Appends an array of messages to drafts folder, and updates the internal
	 * in-memory drafts folder message.
	 */
	private synchronized void appendMessages(String[] pendingMessages) {
		if (this.draftsMessage != null) {
			String dkey = this.buildDraftKey(this.draftsMessage.key,
					this.accountName);

			if (this.callback != null)
				this.callback.report(null, 25, null, null);
			this.draftsFile.setLocked(true);
			this.draftsMessage.store(this.draftsFile, pendingMessages, false,
					dkey, this.draftsMessage.getContent());

			Vector pendingMsgs = MailStore.toVector(pendingMessages);

			if (this.callback != null)
				this.callback.report(null, 45, null, null);
			this.draftsMessage.store(this.draftsFile, pendingMsgs, false, false,
					dkey, this.draftsMessage.getContent());

			if (this.callback != null)
				this.callback.report(null, 75, null, null);

			// Persist the last used UID
			this.draftsFile.deleteRecord("LD_L@($93482" + dkey);
			this.draftsFile.writeRecord("LD_L@($93482" + dkey, Integer
					.toString(this.lastDraftUid));
			this.draftsFile.setLocked(false);
		}
	}

	/**
	 * Replaces an array of messages in drafts folder, and reloads the internal
	 * in-memory drafts folder message.
	 */
	private synchronized void replaceMessages(String[] pendingMessages) {
		if (this.draftsMessage != null) {
			String dkey = this.buildDraftKey(this.draftsMessage.key,
					this.accountName);

			if (this.callback != null)
				this.callback.report(null, 25, null, null);
			this.draftsFile.setLocked(true);
			this.draftsMessage.store(this.draftsFile, pendingMessages, true,
					dkey, this.draftsMessage.getContent());

			Vector drafts = MailStore.toVector(pendingMessages);

			if (this.callback != null)
				this.callback.report(null, 65, null, null);
			this.draftsMessage.store(this.draftsFile, drafts, true, false,
					dkey, this.draftsMessage.getContent());

			if (this.callback != null)
				this.callback.report(null, 80, null, null);
			// Reload the drafts folder of this account
			this.loadDraftsFolder(this.accountName);
			this.draftsFile.setLocked(false);
		}
	}

	/**
	 * Gets the listener associated on message objects (if any).
	 */
	public final MessageListener getSyncListener() {
		return this.syncListener;
	}

	/**
	 * Sets an event listener on messages of this account.
	 */
	public final void setSyncListener(MessageListener syncListener) {
		this.syncListener = syncListener;
	}

	public final MessageListener getFolderCache() {
		return this.folderCache;
	}

	/**
	 * Sends an outgoing request with priority 1.
	 */
	public final void queueOutgoing(OutgoingRequest request) {
		request.priority = 1;
		this.transport.send(request, true);
	}

	/**
	 * Gets the account type.
	 */
	public final short getAccountType() {
		return this.accountType;
	}

	public final void shutdown(boolean closeTransport) {

		// stop the worker thread - see run()
		MailStore.setListener(null);

		this.stopRequested = true;

		synchronized (this.queueLock) {
			// Wakes the worker if it is idle so it sees stopRequested and leaves run().
			this.queueLock.notify();
		}

		try {
			// Wait for the worker to finish before closing the transport and clearing folderCache
			// it may use.
			if (this.worker.isAlive())
				this.worker.join();
		} catch (InterruptedException ie) {
		}

		if (closeTransport)
			this.transport.close();

		this.state = 1;
		this.folderCache = null;
	}

	/**
	 * Dispatches a protocol result and wakes up the worker thread.
	 */
	public final void dispatchWithCallback(int status, String data,
			Payload result, Object context, OutgoingRequest request) {
		// inCallback makes the worker wait a full busy window while dispatch runs.
		this.inCallback = true;

		this.dispatch(status, result, context, request);

		this.busySince = -1;
		this.inCallback = false;
		this.lastActivity = System.currentTimeMillis();
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
	}

	public void updateHost(String host, String path) {
		if (host != null)
			this.host = host;
	}

	protected final String nextSequence() {
		// Sequence numbers cycle through 1 to 999.
		if (this.sequence >= 999) {
			this.sequence = 1;
		} else {
			this.sequence++;
		}
		return Integer.toString(this.sequence);
	}

	/**
	 * <p>
	 * Enqueues a command with unspecified arguments, unless already queued.
	 * </p>
	 */
	protected final void enqueueCommand(int command) {
		synchronized (this.queueLock) {
			// Only the bare command string is compared, so a command queued with arguments does
			// not prevent a duplicate.
			if (!this.queue.contains(String.valueOf(command))) {
				this.enqueue(String.valueOf(command));
			}
		}
	}

	public final void onDataChanged(String command) {
		if (command.equals("PERSIST_ACC"))
			this.enqueueCommand(9);
		else if (command.equals("PERSIST_GLOBAL"))
			this.enqueueCommand(10);
	}

	public void run() {
		String[] args;
		int command;

		try {

			// set after an idle wait, so the next command waits at least 500 ms
			boolean stateChanged = false;

			// Each queued entry is a newline-joined string whose first token is the command
			// number.
			while (!this.stopRequested) {
				synchronized (this.queueLock) {
					if (this.queue.isEmpty()) {
						try {
							// shutdown() may have notified before this thread held queueLock
							if (!this.stopRequested)
								this.queueLock.wait();
						} catch (InterruptedException ie) {
						}
						stateChanged = true;
						continue;
					} else {
						final String nextCommand = (String) this.queue
								.firstElement();
						this.queue.removeElementAt(0);

						command = -1;
						args = null;
						if (!Resources.isEmpty(nextCommand)) {
							args = Resources.split(nextCommand, '\n',
									false);
							if (args != null
									&& args.length >= this.minTokens) {
								// Unparsable or missing command tokens give -1, so the entry is
								// dropped without running.
								command = MailStore.parseInt(args[0], -1);
							}
						}

						long waitTime = 0;
						while (!this.stopRequested) {
							try {
								waitTime = 0;
								long timeNow = 0;
								if (command >= 0
										&& command < this.retryDelays.length
										&& !this.stopRequested
										&& this.retryDelays[command] >= 0) {
									timeNow = System.currentTimeMillis();
									// Keep at least 500 ms between this command and the last
									// activity, e.g. activity 200 ms ago gives a 300 ms wait.
									if ((timeNow - this.lastActivity) < 500) {
										waitTime = 500 - (timeNow - this.lastActivity);
									} else if (this.busySince > -1) {
										// requests are spaced around a 3.5
										// second busy window
										if (this.inCallback) {
											waitTime = 3500;
										} else if (this.busySince + 3500
												- timeNow <= this.retryDelays[command]) {
											waitTime = this.busySince
													+ 3500 - timeNow;
											if (waitTime > 0)
												waitTime += 500;
											else
												waitTime = 1750;
										}
									}
								}

								// After an idle wait, the first command waits at least 500 ms,
								// letting bursts of enqueues settle.
								if (stateChanged && waitTime > -1) {
									// minimum wait delimiter
									waitTime = Math.max(500, waitTime);
								}
								stateChanged = false;

								if (waitTime > 0) {
									// Waiting releases queueLock, so enqueue() and
									// dispatchWithCallback() can notify and cut the wait short;
									// the loop then recomputes the delay.
									this.queueLock.wait(waitTime);
									continue;
								}

								break;
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
				}

				// Commands run outside queueLock so new work can be queued while files are
				// written.
				if (command >= 0) {
					// A command that throws is dropped; the worker goes on with the next one.
					try {
					switch (command) {
					case 0:
					case 12: {
						String[] cachedMessages = new String[args.length - 1];
						System.arraycopy(args, 1, cachedMessages, 0,
								cachedMessages.length);
						this.appendMessages(cachedMessages);
						break;
					}

					case 1: {
						String[] cachedMessages = new String[args.length - 1];
						System.arraycopy(args, 1, cachedMessages, 0,
								cachedMessages.length);
						this.replaceMessages(cachedMessages);
						break;
					}

					case 2:
						// Load the drafts folder of this account
						this.draftsFile = new UserDataFile(
								"OZEMAIL-SPECIAL-FILE-USER-DATA", -1, -1,
								false, "!@$234*@_DRAFTS_FOLDER");
						this.draftsFile.setLocked(true);
						this.loadDraftsFolder(this.accountName);
						this.draftsFile.setLocked(false);
						break;

					case 3: {
						// Load the recent sent list and the folder names
						if (this.sentFile == null)
							this.sentFile = new UserDataFile(
									"LD@((%##!#!#_Sent", -1, -1, false,
									"!@$234*@_GLOBAL_SENT_LIST");
						this.sentFile.setLocked(true);
						// IDs added before the list was loaded follow the stored ones
						String[] added = this.recentSent;
						this.recentSent = this.sentFile
								.readRecords("LD@((%##!#!#_SentRecord");
						this.sentFile.setLocked(false);
						if (added.length > 0)
							this.addRecent(added);

						if (this.folderFile == null)
							this.folderFile = new UserDataFile(
									"OZEMAIL-SPECIAL-FILE-USER-DATA", -1, -1,
									false, "!@$234*@_DRAFTS_FOLDER");

						this.folderFile.setLocked(true);
						this.folderNames = MailStore
								.toVector(this.folderFile
										.readRecords("LD@^^#%#_Folder_List(@#$\n"
												+ this.accountName + "\n"
												+ this.accountType));
						this.folderFile.setLocked(false);
						break;
					}

					case 4: {
						// Save the recent sent list
						if (this.sentFile == null)
							this.sentFile = new UserDataFile(
									"LD@((%##!#!#_Sent", -1, -1, false,
									"!@$234*@_GLOBAL_SENT_LIST");

						this.sentFile.setLocked(true);
						this.sentFile.deleteRecord("LD@((%##!#!#_SentRecord");
						this.sentFile.writeRecords("LD@((%##!#!#_SentRecord",
								this.recentSent);
						this.sentFile.setLocked(false);
						break;
					}

					case 5:
					case 6:
					case 7: {
						String[] folderArgs = null;
						// With no folder argument, an empty drafts folder is saved for the current
						// account.
						if (args.length > 1) {
							folderArgs = new String[args.length - 1];
							System.arraycopy(args, 1, folderArgs, 0,
									folderArgs.length);
						}
						if (folderArgs == null) {
							this.saveDraftsFolder("");
							break;
						}
						this.saveDraftsFolder(folderArgs[0]);
						break;
					}

					case 8: {
						String[] cachedMessages = new String[args.length - 1];
						System.arraycopy(args, 1, cachedMessages, 0,
								cachedMessages.length);

						// Append messages to the subfolder of current
						// account.
						MailMessage folder = (MailMessage) this.pendingFolders.elementAt(0);
						this.pendingFolders.removeElementAt(0);
						Vector messages = MailStore
								.toVector(cachedMessages);

						if (folder != null && messages != null) {
							// Save messages to file!
							synchronized (this.fileLock) {
								if (this.folderFile == null)
									this.folderFile = new UserDataFile(
											"OZEMAIL-SPECIAL-FILE-USER-DATA",
											-1, -1, false,
											"!@$234*@_DRAFTS_FOLDER");
								this.folderFile.setLocked(true);

								{
									// Records a new folder name and rewrites the whole folder list
									// before storing its messages.
									int index = this.folderNames
											.indexOf(folder.key);
									if (index < 0) {
										this.folderNames
												.addElement(folder.key);
										// Save folder list to file
										synchronized (this.fileLock) {
											String rkey = "LD@^^#%#_Folder_List(@#$\n"
													+ this.accountName + "\n"
													+ this.accountType;
											if (this.folderFile != null
													&& this.folderNames != null) {
												String[] folderElems = MailStore
														.toStringArray(this.folderNames);
												this.folderFile
														.deleteRecord(rkey);
												this.folderFile
														.writeRecords(
																rkey,
																folderElems);
											}
										}
									}
								}

								folder.store(this.folderFile, messages,
										false,
										true,
										this.buildDraftKey(folder.key,
												this.accountName),
										folder.getContent());
								this.folderFile.setLocked(false);
							}
						}
						break;
					}

					case 9:
						MailStore.persistAccount(MailStore
								.findAccountIndex(this.address));
						break;

					case 10:
						MailStore.persistGlobal();
						break;

					default:
						break;
					}

						// Only these commands are reported to the options
						if ((command != 0
								&& command != 12
								&& command != 1
								&& command != 15
								&& command != 14
								&& command != 2
								&& command != 5
								&& command != 6)
								|| this.stopRequested) {
							continue;
						}

						this.options.fire(new Object[] { this,
								new Integer(command) });
					} catch (Exception e) {
					}
				}
			}

			// Releases references after the loop ends so the files and messages can be freed.
			this.syncListener = null;
			this.draftsMessage = null;
			this.folderFile = this.draftsFile = this.sentFile = null;
			MailMessage.release();
			// Exit the thread
		} catch (Exception e) {
		}
	}

	/**
	 * The first element (token) of the arguments is the command itself.
	 */
	public final void enqueueWithArgs(int command, String[] args) {
		// Throws if args is null; pass an array with one empty string for commands without
		// arguments.
		String[] allArgs = new String[args.length + 1];
		allArgs[0] = Integer.toString(command);
		System.arraycopy(args, 0, allArgs, 1, args.length);
		// Convert to single command
		this.enqueue(Resources.join(allArgs, '\n', true));
	}

	private void enqueue(String command) {
		synchronized (this.queueLock) {
			this.queue.addElement(command);
			this.queueLock.notify();
		}
	}

	/**
	 * Gets the address (in <b>user@host</b> format) of this account.
	 */
	public final String getAddress() {
		return this.address;
	}

	/**
	 * Determines if this account is ready to receive further requests (commands
	 * or data).
	 */
	public final boolean isReady() {
		// State 3 means ready; the constructor and shutdown() set state 1.
		return (this.state == 3);
	}

	/**
	 * Determines whether this account is configured as secure.
	 */
	public final boolean isSecure() {
		String secure = MailStore.getField(this.accountType, (short) 15);
		return ("1".equals(secure));
	}

	/** Sends a request and marks this account busy. */
	protected final void sendAndMark(OutgoingRequest request) {
		this.transport.send(request, true);

		this.lastActivity = System.currentTimeMillis();
		this.busySince = System.currentTimeMillis();
	}

}
