package com.albedor.android.wemlin.tickets.migration;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The migration service to register the given procedures.
 * 
 * 
 */
public class MigrationService {

  private static final String LOG_TAG = "MigrationService";

  private MessageLogger log;

  private boolean isRunningMigrations = false;

  private List<MigrationProcedure> migrationProcedures;

  private List<MigrationListener> globalListeners;

  public enum MigrationStatus {
    /**
     * The migration was successfully completed.
     */
    COMPLETE,
    /**
     * The migration was completed, but served warnings or errors.
     */
    COMPLETE_WITH_ERROR,
    /**
     * The migration data returned a state, that required the application to
     * fail.
     */
    FAILED,
  }

  /**
   * Initializes the migration serivce with the desired environment.
   */
  public MigrationService(MessageLogger messageLogger) {
    this.log = messageLogger;
  }

  /**
   * Registers a {@link MigrationProcedure} to run.
   * 
   * @param migrationProcedure
   *          the procedure to run.
   */
  public void registerMigrationProcedure(MigrationProcedure migrationProcedure) {

    new StringBuilder("registerMigrationProcedure(").append(migrationProcedure).append(")");
    Preconditions.checkNotNull(migrationProcedure);

    if ( this.migrationProcedures == null ) {
      this.migrationProcedures = new ArrayList<MigrationProcedure>();
    }

    this.migrationProcedures.add(migrationProcedure);
  }

  /**
   * Triggers the migrations that have been registered in the
   * {@link #registerMigrationProcedure(MigrationProcedure)} method.
   * 
   * @throws MigrationException
   */
  public void runRegisteredMigrations() throws MigrationException {
    // With nothing registered this returns without marking the service as running.
    if ( this.migrationProcedures != null ) {
      // The flag is never reset, so the registered migrations can run only once per service
      // instance.
      if ( this.isRunningMigrations ) {
        throw new IllegalStateException("Already running migrations.");
      } else {
        this.isRunningMigrations = true;

        runMigrationsInternal();

      }
    }
  }

  public List<MigrationProcedure> getMigrationProcedures() {
    return migrationProcedures;
  }

  /**
   * Runs the queued migrations and analyzes their state.
   * 
   * @throws MigrationException
   *           if the migration procedure fails hard.
   */
  private void runMigrationsInternal() throws MigrationException {
    /*
     * Run the migrations that have been registered.
     */
    for (MigrationProcedure p : this.migrationProcedures) {
      try {

        p.runInternal();
        p.notifyStatusChange(MigrationStatus.COMPLETE, null);
        notifyListeners(p, MigrationStatus.COMPLETE, null);

      } catch (MigrationException e) {
        MigrationStatus status;
        // isComplete is always true after runInternal, so failures from run are reported as
        // COMPLETE_WITH_ERROR.
        if ( p.isComplete() ) {
          status = MigrationStatus.COMPLETE_WITH_ERROR;
        } else {
          status = MigrationStatus.FAILED;
        }

        // Notify listeners about the state change.
        p.notifyStatusChange(status, e);
        notifyListeners(p, status, e);

        // Failures of migrations are treated as severe situations.
        throw new MigrationException(e.getLocalizedMessage(), e);
      }
    }
  }

  private void notifyListeners(MigrationProcedure migrationProcedure,
      MigrationStatus status, Exception e) {
    // Global listeners are told after the procedure's own listener.
    if ( globalListeners != null ) {
      for (MigrationListener listener : globalListeners) {
        listener.stateChanged(status, migrationProcedure);
      }
    }
  }

  /**
   * Returns true, if the migration service should perform migrations (i.e: it
   * knows about some and they ave been registered).
   * 
   * @return true, if the service should run migrations, false otherwise.
   */
  public boolean shouldPreformMigration() {
    // False both when nothing was registered and when the list is empty.
    return (this.migrationProcedures != null && this.migrationProcedures.size() > 0);
  }

  public void addGlobalMigrationListener(
      MigrationListener globalMigrationListener) {
    if ( globalListeners == null ) {
      globalListeners = new ArrayList<MigrationListener>();
    }
    globalListeners.add(globalMigrationListener);
  }
}
