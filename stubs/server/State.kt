// Stand-in for the app's backend: the state it keeps, loaded from seed.json (times there are minutes/days before now).
package server

import com.google.gson.Gson
import java.io.File
import java.util.Calendar

class SUser(var userId: Int = 0, var phone: String? = null, var countrycode: String? = null, var mail: String? = null,
            var password: String? = null, var name: String? = null, var userImageId: String? = null,
            var joinTime: String? = null, var readTime: Long = 0,
            val pushIds: MutableSet<String> = mutableSetOf(), val appPush: MutableMap<Int, Boolean> = mutableMapOf(),
            val switches: MutableMap<Int, Int> = mutableMapOf()) {
    val account: String? get() = phone ?: mail
}

class SBike(var machineId: Int = 0, var machineNo: String = "", var mcode: String? = null, var ble: Int = 0,
            var secret: String? = null, var keyDate: Long = 0, var functions: List<String> = emptyList(),
            var lock: Boolean = true, var start: Boolean = false, var power: Boolean = true, var online: Boolean = true,
            var headlight: Boolean = false, var lat: Double = 0.0, var lon: Double = 0.0, var soc: Int = 0,
            var mileage: Int = 0, var stamp: Long = 0, var scheme: Int = 0, var imageId: String? = null,
            var carBrand: String? = null, var carColor: String? = null, var carType: Int? = null, var price: Double? = null,
            var buyTime: String? = null, var managerTime: String? = null, var simServiceStatus: Int? = null,
            var simNo: String? = null, var iccid: String? = null, var simDays: Int = 0, var simExpire: Long = 0, var simFees: List<Int> = emptyList(),
            val switches: MutableMap<String, Int> = mutableMapOf(), var policy: MutableMap<String, Any>? = null)

class SBinding(var boundId: Int = 0, var userId: Int = 0, var machineId: Int = 0, var isMaster: Int = 0,
               var nickName: String? = null, var createTime: String? = null)

/** A ride: points one minute apart, the first [ago] minutes before the server was created. */
class SRide(var machineNo: String = "", var ago: Int = 0, var from: String? = null, var to: String? = null,
            var points: List<List<Double>> = emptyList(), var start: Long = 0) {
    val end: Long get() = stamp(points.size - 1)
    fun stamp(i: Int) = start + i * 60_000L
    fun segmentKm(i: Int) = distanceKm(points[i - 1], points[i])
    val km: Double get() = (1 until points.size).sumOf { segmentKm(it) }
}

class SAlarm(var msgId: String = "", var machineNo: String = "", var type: Int = 0, var message: String? = null,
             var adress: String? = null, var lat: Double = 0.0, var lon: Double = 0.0, var ago: Int = 0,
             var isRead: Boolean = false, var time: Long = 0)

class SMessage(var id: Int = 0, var machineNo: String = "", var type: Int = 0, var content: String? = null,
               var remark: String? = null, var lat: Double = 0.0, var lon: Double = 0.0, var ago: Int = 0, var time: Long = 0)

class SOutlet(var netId: Int = 0, var name: String? = null, var area: String? = null, var phone: String? = null,
              var contactsName: String? = null, var la: Double = 0.0, var lo: Double = 0.0, var url: String? = null)

/** A named place: map/getAdd.do answers the nearest one within 1 km. */
class SPlace(var name: String? = null, var la: Double = 0.0, var lo: Double = 0.0)

class SScope(var batteryScopeId: Int = 0, var minVoltage: Float = 0f, var maxVoltage: Float = 0f,
             var percentLeft: Int = 0, var mileLeft: Int = 0)

class SScheme(var schemeId: Int = 0, var name: String? = null, var scopes: List<SScope> = emptyList())

class SFee(var feeId: Int = 0, var name: String? = null, var money: Float = 0f, var type: Int = 0, var months: Int = 0)

class SCountry(var code: String? = null, var countrycode: String? = null, var country: String? = null,
               var regx: String? = null, var remark: String? = null, var url: String? = null)

class SVersion(var v: Int = 0, var name: String? = null, var f: Int = 0, var explain: Map<String, List<String>> = emptyMap())

class SOrder(val orderNo: String, val userId: Int, val machineNo: String, val feeId: Int, var paid: Boolean = false)

class SPayRecord(val userId: Int, val machineNo: String, val simNo: String?, val money: Float, val orderNo: String, val payTime: String)

class SUpload(val mno: String, val pkgs: String, val lat: Double?, val lon: Double?, val mapType: Int?, val ts: Long)

class SCommand(val serialNo: String, val machineNo: String, val type: Int, var polls: Int = 0, var result: Int? = null)

class Seed(val users: MutableList<SUser> = mutableListOf(), val bikes: MutableList<SBike> = mutableListOf(),
           val bindings: MutableList<SBinding> = mutableListOf(), val rides: MutableList<SRide> = mutableListOf(),
           val alarms: MutableList<SAlarm> = mutableListOf(), val messages: MutableList<SMessage> = mutableListOf(),
           val outlets: List<SOutlet> = emptyList(), val places: List<SPlace> = emptyList(), val schemes: List<SScheme> = emptyList(),
           val simFees: List<SFee> = emptyList(), val payRecords: MutableList<SPayRecord> = mutableListOf(), val countries: List<SCountry> = emptyList(),
           val attributes: Map<String, String> = emptyMap(), val wheelImages: List<String> = emptyList(),
           val homeImage: String? = null, val version: SVersion = SVersion()) {

    companion object {
        /** Reads the seed and turns its relative times into epoch milliseconds from [now]. */
        fun load(file: File, now: Long): Seed = Gson().fromJson(file.readText(), Seed::class.java).apply {
            // Rides start on a whole minute, so a range picked in minutes (end at :59) holds every point.
            rides.forEach { it.start = (now / 60_000L - it.ago) * 60_000L }
            alarms.forEach { it.time = now - it.ago * 60_000L }
            messages.forEach { it.time = now - it.ago * 60_000L }
            bikes.forEach {
                it.stamp = now
                it.keyDate = now - 86_400_000L
                it.simExpire = now + it.simDays * 86_400_000L
            }
        }
    }
}

fun distanceKm(a: List<Double>, b: List<Double>): Double {
    val r = Math.PI / 180
    val h = Math.pow(Math.sin((b[0] - a[0]) * r / 2), 2.0) +
            Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.pow(Math.sin((b[1] - a[1]) * r / 2), 2.0)
    return 2 * 6371.0 * Math.asin(Math.sqrt(h))
}

fun dayStart(t: Long): Long = Calendar.getInstance().apply {
    timeInMillis = t
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis
