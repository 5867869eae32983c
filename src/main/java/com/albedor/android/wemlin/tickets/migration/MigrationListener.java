package com.albedor.android.wemlin.tickets.migration;

/**
 * A listener to receive notifications about the migration state of a registered
 * migration.
 * 
 * 
 */
public interface MigrationListener {

	/**
	 * The status of a migration has changed.
	 * 
	 * @param status
	 *          the new state.
	 * @param migrationProcedure
	 *          the procedure that was preformed.
	 */
	void stateChanged(MigrationService.MigrationStatus status,
			MigrationProcedure migrationProcedure);

}
