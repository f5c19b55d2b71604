/*
 * Decides whether the app's Realm databases still hold data to migrate, treating an empty Realm as
 * migrated, and holds a question list aside while a migration is pending. updateMigrationNeeded
 * checks every database type and stores the result in preferences. isMigrationNeeded checks only
 * the current database and the general one, and refreshes that stored flag when both are empty.
 */
package com.pribevel.helpers

import com.pribevel.db.models.QuestionModel
import com.pribevel.managers.PreferencesManager
import com.pribevel.utils.AppConstants
import com.pribevel.utils.Logger
import com.pribevel.utils.MyUtils
import io.realm.Realm
import io.realm.RealmConfiguration

class MigrationHelper(private val preferencesManager: PreferencesManager) {
    /**
     * Set only by savePendingQuestions when a migration is needed, and cleared only by
     * clearPendingQuestions. A call that finds no migration leaves an earlier list in place.
     */
    var pendingQuestions: ArrayList<QuestionModel>? = null
        private set

    /**
     * Each check opens and closes its own Realm instance. A Realm whose data has been moved out
     * (an empty one) counts as migrated.
     */
    private fun isRealmMigrated(config: RealmConfiguration): Boolean {
        val realm = Realm.getInstance(config)
        val isMigrated: Boolean = realm.isEmpty()
        realm.close()
        return isMigrated
    }


    fun updateMigrationNeeded() {
        if (preferencesManager.isDbDownloaded()) {
            var migrationNeeded = false

            // The loop does not stop at the first non-empty Realm, so every database type is
            // opened once per call.
            for (dbType in AppConstants.DB_TYPE_LIST) {
                val config = MyUtils.getRealmConfigForDbTypeCode(dbType.code).build()
                if (!isRealmMigrated(config)) {
                    migrationNeeded = true
                }
            }

            // Flag a migration when any database is not migrated yet
            preferencesManager.setMigrationNeeded(migrationNeeded)
        }
    }

    fun isMigrationNeeded(): Boolean {
        // Before any database is downloaded there is nothing to migrate, and the stored flag is
        // left untouched.
        if (!preferencesManager.isDbDownloaded()) {
            return false
        }

        val currentDbType = preferencesManager.getCurrentDbTypeCode()
        val migratedCurrentRealmConfig = MyUtils.getRealmConfigForDbTypeCode(currentDbType).build()

        // Check if migration is needed
        val currentDbModelMigrated = isRealmMigrated(migratedCurrentRealmConfig)
        val metaRealmConfig = MyUtils.getGeneralRealmConfig().build()
        val metaRealmMigrated = isRealmMigrated(metaRealmConfig)
        return if (currentDbModelMigrated && metaRealmMigrated) {
            Logger.log("MigrationHelper-> ====================NO NEED FOR MIGRATION====================")

            // Refresh the migration flag for all databases
            updateMigrationNeeded()
            false
        } else {
            Logger.log("MigrationHelper-> ====================MIGRATION NEEDED====================")
            // Returning true does not write the stored flag; only updateMigrationNeeded writes it.
            true
        }
    }

    fun clearPendingQuestions() {
        pendingQuestions = null
    }

    fun savePendingQuestions(questionsModelList:ArrayList<QuestionModel>) {
        if (isMigrationNeeded()) {
            Logger.log("MigrationHelper-> saveQuestionsModelList-> Migration Needed, save the questions list")
            pendingQuestions = questionsModelList
        } else {
            Logger.log("MigrationHelper-> saveQuestionsModelList-> no need to store questions list")
        }
    }
}
