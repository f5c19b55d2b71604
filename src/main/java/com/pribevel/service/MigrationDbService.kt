/*
 * Runs a one-time migration from Realm into Room on a background coroutine and reports its state
 * on the default EventBus. onStartCommand starts the work only while the shared running flag is
 * false. migrate walks every db type in AppConstants.DB_TYPE_LIST, clears the general Realm and
 * calls the migration helper, then posts the outcome and stops the service.
 */
package com.pribevel.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.room.withTransaction
import com.pribevel.db.models.QuestionModel
import com.pribevel.di.AppComponent
import com.pribevel.utils.AppConstants
import com.pribevel.utils.Logger
import com.pribevel.utils.MyUtils
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Moves the progress kept by old installs in Realm into the Room database: the status and solving
 * time of each old question of every db type are copied onto the stored question, then the old
 * Realm files (the db types' and the general one) are emptied. It posts [Event.Running] when it
 * starts and [Event.Completed] or [Event.Failed] when it ends, then stops itself.
 */
class MigrationDbService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Start requests that arrive while a migration is under way only return; they neither post
        // Running again nor start a second run.
        if (!running) {
            running = true
            EventBus.getDefault().post(Event.Running)
            scope.launch { migrate() }
        }
        // If the process is killed, the system does not restart the service, so a migration cut
        // short needs a new startService call.
        return START_NOT_STICKY
    }

    private suspend fun migrate() {
        val component = AppComponent.of(this)
        val result = try {
            for (dbType in AppConstants.DB_TYPE_LIST) {
                migrateRealm(component, dbType.code, MyUtils.getRealmConfigForDbTypeCode(dbType.code).build())
            }
            clearRealm(MyUtils.getGeneralRealmConfig().build())
            component.migrationHelper.updateMigrationNeeded()
            Event.Completed
        } catch (e: Exception) {
            Logger.logError(e, "MigrationDbService-> migrate: ${e.message}")
            Event.Failed
        }
        // The flag is cleared before the result is posted, so a subscriber that checks isRunning
        // on receipt sees false.
        running = false
        EventBus.getDefault().post(result)
        stopSelf()
    }

    private suspend fun migrateRealm(component: AppComponent, dbTypeCode: String, config: RealmConfiguration) {
        val realm = Realm.getInstance(config)
        try {
            val oldQuestions = realm.where(QuestionModel::class.java).findAll()
            val questionDao = component.database.questionDao()
            component.database.withTransaction {
                for (old in oldQuestions) {
                    // Old questions that have no matching Room row for this db type are skipped.
                    val question = questionDao.getQuestion(dbTypeCode, old.questionId) ?: continue
                    question.status = old.status
                    question.solvingTime = old.solvingTime
                    questionDao.updateQuestion(question)
                }
            }
            // The Realm data is deleted only after the Room transaction returns, so a failed
            // update leaves the old progress in place.
            realm.executeTransaction { it.deleteAll() }
        } finally {
            realm.close()
        }
    }

    private fun clearRealm(config: RealmConfiguration) {
        val realm = Realm.getInstance(config)
        try {
            realm.executeTransaction { it.deleteAll() }
        } finally {
            realm.close()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    sealed class Event {
        object Running : Event()
        object Completed : Event()
        object Failed : Event()
    }

    companion object {
        @Volatile
        private var running = false

        fun isRunning(): Boolean = running

        fun startService(context: Context) {
            context.startService(Intent(context, MigrationDbService::class.java))
        }
    }
}
