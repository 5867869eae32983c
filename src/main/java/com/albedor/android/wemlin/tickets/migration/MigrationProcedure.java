package com.albedor.android.wemlin.tickets.migration;

/**
 * Extend this class and override {@link MigrationProcedure#run()} to execute
 * procedures during a data-migration.
 * 
 * 
 */
public abstract class MigrationProcedure {

	private static final String LOG_TAG = "MigrationProcedure";

	private MigrationListener listener;

	private boolean isRunning = false;

	private boolean isComplete = false;

	private MigrationException migrationException;

	public MigrationProcedure(MigrationListener migrationListener) {
		this.listener = migrationListener;
	}

	public final MigrationListener getListener() {
		return listener;
	}

	public final MigrationException getMigrationException() {
		return migrationException;
	}

	/**
	 * Guards the execution of {@link MigrationProcedure#run()} to make sure that
	 * the migration is only run once.
	 * 
	 * 
	 * @throws MigrationException
	 *           if {@link MigrationProcedure#run()} fails.
	 */
	protected final void runInternal() throws MigrationException {
		// A procedure runs at most once; a second call throws even after failure.
		if (isRunning || isComplete) {
			throw new IllegalStateException("Already running.");
		} else {
			isRunning = true;
			try {
				run();
			} catch (Exception e) {
				throw new MigrationException(e.getMessage(), e);
			} finally {
				isRunning = false;
				// Set in finally, so a procedure that threw still counts as complete.
				isComplete = true;
			}
		}

	}

	/**
	 * This method should be implemented to run the migration procedures.
	 * 
	 * @throws Exception
	 *           if the migration procedure fails at any time.
	 */
	public abstract void run() throws Exception;

	public final boolean isComplete() {
		return isComplete;
	}

	public void notifyStatusChange(MigrationService.MigrationStatus status,
			MigrationException e) {
		if ( listener != null ) {
			// The exception is stored only when a listener exists.
			migrationException = e;
			listener.stateChanged(status, MigrationProcedure.this);	
		}				
	}
}
