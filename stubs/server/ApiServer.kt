// Stand-in for the app's backend (sign-in and the server that commands the bikes): answers ApiService on 127.0.0.1.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

private class Fail(val code: Int, msg: String) : RuntimeException(msg)

private fun fail(msg: String, code: Int = -1): Nothing = throw Fail(code, msg)

/**
 * Envelope {"code": 1 | -1 | -1002, "message": ..., "data": ...}; the token is the form (or multipart) field
 * "token", or the query parameter of the image GETs. Requests are served one at a time (synchronized on this).
 */
class ApiServer(seedFile: File = File(System.getProperty("server.seed", "stubs/server/seed.json"))) {
    private val now = System.currentTimeMillis()
    private val seed = Seed.load(seedFile, now)
    val users get() = seed.users
    val bikes get() = seed.bikes
    val bindings get() = seed.bindings
    val rides get() = seed.rides
    val alarms get() = seed.alarms
    val messages get() = seed.messages
    val version get() = seed.version
    /** token -> userId of every sign-in; remove one to make it unknown (-1002). */
    val tokens: MutableMap<String, Int> = ConcurrentHashMap()
    /** Last verification code sent, by phone number or mail; a successful use removes it. */
    val codes: MutableMap<String, String> = ConcurrentHashMap()
    private val codeTypes = HashMap<String, Int>()
    val commands = LinkedHashMap<String, SCommand>()
    val orders = ArrayList<SOrder>()
    val payRecords get() = seed.payRecords
    val simFees get() = seed.simFees
    val uploads = ArrayList<SUpload>()
    /** Paths in the order they were requested. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    val images = HashMap<String, ByteArray>()
    /** Ids of the images served to GETs, in order. */
    val imagesServed: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    /** How many loop.do polls of a command answer "pending" (success 0) before its result. */
    var pendingPolls = 0
    private var nextId = 1000
    private val random = Random()
    private val gson = Gson()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private val routes = HashMap<String, (Req) -> Any?>()

    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(): String {
        pool = Executors.newCachedThreadPool { Thread(it, "api-server").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = pool
            createContext("/") { handle(it) }
            start()
        }
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    fun user(account: String): SUser? = users.find { it.phone == account || it.mail == account }

    fun bike(machineNo: String): SBike = bikes.first { it.machineNo == machineNo }

    private inner class Req(val p: Map<String, String>, val files: Map<String, ByteArray>) {
        operator fun get(k: String) = p[k]
        fun str(k: String) = p[k] ?: fail("$k is missing")
        fun int(k: String) = p[k]?.toIntOrNull() ?: fail("$k is missing")
        fun long(k: String) = p[k]?.toLongOrNull()
        fun dbl(k: String) = p[k]?.toDoubleOrNull()
        val token get() = p["token"]
        val user: SUser
            get() = p["token"]?.let { tokens[it] }?.let { id -> users.find { it.userId == id } }
                ?: fail("Please sign in again", -1002)
        val bike: SBike get() = bikeOf(user, p["machineNo"])
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val p = HashMap<String, String>()
            val files = HashMap<String, ByteArray>()
            parseForm(ex.requestURI.rawQuery, p)
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/")) parseMultipart(body, type, p, files) else parseForm(String(body, Charsets.UTF_8), p)
            val (status, contentType, bytes) = synchronized(this) {
                requests.add(path)
                when {
                    path.startsWith("version/android/") -> xml(path)?.let { Triple(200, "text/xml; charset=utf-8", it.toByteArray()) }
                    ex.requestMethod == "GET" && path in IMAGE_PATHS ->
                        p["imageId"]?.let { images[it]?.also { _ -> imagesServed.add(it) } }?.let { Triple(200, "image/png", it) }
                    else -> routes[path]?.let { Triple(200, "application/json; charset=utf-8", gson.toJson(answer(it, Req(p, files))).toByteArray()) }
                } ?: Triple(404, "text/plain", "not found".toByteArray())
            }
            ex.responseHeaders.add("Content-Type", contentType)
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    private fun answer(handler: (Req) -> Any?, r: Req): Map<String, Any?> = try {
        mapOf("code" to 1, "message" to "ok", "data" to handler(r))
    } catch (f: Fail) {
        mapOf("code" to f.code, "message" to f.message)
    }

    private fun parseForm(s: String?, into: MutableMap<String, String>) {
        s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, type: String, into: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val boundary = type.substringAfter("boundary=").trim('"')
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val i = part.indexOf("\r\n\r\n")
            if (i < 0) continue
            val head = part.substring(0, i)
            val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val bytes = part.substring(i + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = bytes else into[name] = String(bytes, Charsets.UTF_8)
        }
    }

    private fun route(path: String, f: (Req) -> Any?) {
        routes[path] = f
    }

    init {
        val png = Base64.getDecoder().decode(PNG)
        (seed.users.map { it.userImageId } + seed.bikes.map { it.imageId } + seed.countries.map { it.url } + seed.wheelImages + seed.homeImage)
            .filterNotNull().forEach { images[it] = png }

        // account
        route("user/loginT.do") { login(it) }
        route("user/getCtryCode.do") { _ ->
            seed.countries.map {
                mapOf("code" to it.code, "countrycode" to it.countrycode, "country" to it.country, "regx" to it.regx,
                    "remark" to it.remark, "url" to "${baseUrl}image/getImageContent.do?imageId=${it.url}")
            }
        }
        route("attribute/getValue.do") { _ ->
            seed.attributes.entries.mapIndexed { i, e -> mapOf("attributeId" to "${i + 1}", "attrkey" to e.key, "attrvalue" to e.value, "updateTime" to time(now)) }
        }
        route("user/ifPsdExist.do") { r ->
            val u = findAccount(r["phone"], r["countryCode"], r["mail"])
            mapOf("psdFlag" to (u?.password != null),
                "authCodeFlag" to (u != null))
        }
        route("sms/sendAuthCode.do") { r -> sendCode(r.str("phone"), r["type"]?.toIntOrNull() ?: 11, findAccount(r["phone"], r["code"], null)) }
        route("sms/sendEmailAuthCode.do") { r -> sendCode(r.str("mail"), r.int("type"), findAccount(null, null, r["mail"])) }
        route("user/setPassword.do") { setPassword(it) }
        route("user/getByUserId.do") { r -> userJson(r.user, r.token) }
        route("user/setProfiles.do") { r ->
            val u = r.user
            r["name"]?.let { u.name = it }
            r.files["profile"]?.let { u.userImageId = newImage(it) }
            null
        }
        route("user/addRegistrationId.do") { r -> r.user.pushIds.add(r.str("registrationId")); null }
        route("user/delRegistrationId.do") { r -> r["registrationId"]?.let { r.user.pushIds.remove(it) }; null }
        route("appPush/switchStatus.do") { r -> mapOf("status" to (r.user.appPush[r.int("switchType")] ?: true)) }
        route("appPush/pushSwitch.do") { r -> r.user.appPush[r.int("switchType")] = r["switchStatus"] == "true"; null }
        route("userSwitch/getSwitch.do") { r ->
            val u = r.user
            val t = r.int("switchType")
            mapOf("userId" to u.userId, "userswitchId" to u.userId * 10 + t, "switchType" to t, "switchValue" to (u.switches[t] ?: 0), "updateTime" to time(now))
        }
        route("userSwitch/setSwitch.do") { r -> r.user.switches[r.int("switchType")] = r.int("switchValue"); null }

        // bindings
        route("machineBound/findListByUserId.do") { r -> val u = r.user; bindings.filter { it.userId == u.userId }.map { bindJson(it) } }
        route("machineBound/findListByMachineId.do") { r ->
            val b = bikeById(r.user, r.int("machineId"))
            bindings.filter { it.machineId == b.machineId }.sortedByDescending { it.isMaster }.map { bindJson(it) }
        }
        route("machineBound/findFunctionByUserId.do") { r -> bikesOf(r.user).flatMap { it.functions }.distinct().map { fn(it) } }
        route("machineBound/boundMaster.do") { r ->
            val u = r.user
            val b = bikes.find { it.machineNo == r["machineNo"]?.trim() } ?: fail("Unknown bike number")
            if (bindings.any { it.machineId == b.machineId && (it.isMaster == 1 || it.userId == u.userId) }) fail("This bike is already bound")
            // A new binding's nickname is the bike's number until it is renamed (the bike lists show it alone then).
            bindings.add(SBinding(nextId++, u.userId, b.machineId, 1, b.machineNo, time(System.currentTimeMillis())))
            true
        }
        route("machineBound/boundChild.do") { r ->
            val u = r.user
            val b = r.bike
            if (binding(u, b).isMaster != 1) fail("Only the master account can add users")
            val child = r["userAccount"]?.trim()?.let { user(it) } ?: fail("The account does not exist")
            if (bindings.any { it.machineId == b.machineId && it.userId == child.userId }) fail("This account is already bound to the bike")
            bindings.add(SBinding(nextId++, child.userId, b.machineId, 0, b.machineNo, time(System.currentTimeMillis())))
            true
        }
        route("machineBound/unBind.do") { r ->
            val u = r.user
            val b = bikeById(u, r.int("machineId"))
            val target = r.int("userId")
            val row = bindings.find { it.machineId == b.machineId && it.userId == target } ?: fail("This account is not bound to the bike")
            if (target != u.userId && binding(u, b).isMaster != 1) fail("Only the master account can remove users")
            if (row.isMaster == 1 && bindings.count { it.machineId == b.machineId } > 1) fail("Transfer the master account first")
            bindings.remove(row)
        }
        route("machineBound/transferMaster.do") { r ->
            val u = r.user
            val b = bikeById(u, r.int("machineId"))
            val me = binding(u, b)
            if (me.isMaster != 1) fail("Only the master account can transfer it")
            val other = bindings.find { it.machineId == b.machineId && it.userId == r.int("userId") } ?: fail("This account is not bound to the bike")
            me.isMaster = 0
            other.isMaster = 1
            true
        }
        route("machineBound/updateNickName.do") { r -> val u = r.user; binding(u, bikeById(u, r.int("machineId"))).nickName = r.str("nickName"); true }

        // bike state and commands
        route("machine/getMachineStatusST.do") { r -> stateJson(r.bike) }
        route("machine/getBleSecret.do") { r -> r.bike.secret }
        route("machine/terControl.do") { r ->
            val b = r.bike
            if (b.ble != 0) fail("This bike is controlled over Bluetooth only")
            val type = r.int("type")
            if (type !in COMMANDS) fail("Unknown command")
            val serial = "${nextId++}"
            commands[serial] = SCommand(serial, b.machineNo, type)
            serial
        }
        route("machine/loop.do") { r -> r.user; poll(r["serialNo"]?.let { commands[it] } ?: fail("Unknown command")) }
        route("switch/getMachineSwitch.do") { r ->
            val b = r.bike
            mapOf("machineNo" to b.machineNo, "machineValueDTOS" to b.switches.map { mapOf("switchType" to it.key, "switchValue" to it.value) })
        }
        route("switch/setMachineSwitch.do") { r -> r.bike.switches[r.str("switchType")] = r.int("switchValue"); null }
        route("switch/getValueJson.do") { r -> gson.toJson(r.bike.switches) }
        route("details/getDetailes.do") { r ->
            val b = r.bike
            mapOf("machineNo" to b.machineNo, "simNo" to b.simNo, "simServiceStatus" to b.simServiceStatus, "carColor" to b.carColor,
                "carType" to b.carType, "carBrand" to b.carBrand, "price" to b.price, "buyTime" to b.buyTime, "managerTime" to b.managerTime)
        }
        route("details/setDetailes.do") { r ->
            val b = r.bike
            r["simNo"]?.let { b.simNo = it }
            r["simServiceStatus"]?.let { b.simServiceStatus = it.toIntOrNull() }
            r["carColor"]?.let { b.carColor = it }
            r["carType"]?.let { b.carType = it.toIntOrNull() }
            r["carBrand"]?.let { b.carBrand = it }
            r["price"]?.let { b.price = it.toDoubleOrNull() }
            r["buyTime"]?.let { b.buyTime = it }
            r["managerTime"]?.let { b.managerTime = it }
            null
        }
        route("insurance/getPolicyMsg.do") { r -> r.bike.policy }
        route("insurance/setPolicyMsg.do") { r ->
            val m = HashMap<String, Any>()
            r.p.forEach { (k, v) -> if (k != "token") m[k] = if (k.endsWith("Amount")) v.toDoubleOrNull() ?: 0.0 else v }
            r.bike.policy = m
            null
        }
        route("batteryScheme/getAllBatteryModel.do") { r ->
            val b = r.bike
            seed.schemes.map { mapOf("schemeId" to it.schemeId, "name" to it.name, "status" to if (it.schemeId == b.scheme) 1 else 0) }
        }
        route("batteryScheme/setBatteryModel.do") { r ->
            val b = r.bike
            val id = r.int("schemeId")
            if (seed.schemes.none { it.schemeId == id }) fail("Unknown battery plan")
            b.scheme = id
            null
        }
        route("batteryScheme/findBySchemeId.do") { r -> r.user; scopes(r.int("schemeId")) }
        route("ter/dataUpload.do") { r ->
            r.user
            val mno = r.str("mno")
            val pkgs = r.str("pkgs")
            val ts = r.long("ts") ?: fail("ts is missing")
            if (r["sign"] != md5("${mno}TBIT$pkgs$ts")) fail("Wrong sign")
            uploads.add(SUpload(mno, pkgs, r.dbl("lat"), r.dbl("lon"), r["mapType"]?.toIntOrNull(), ts))
            null
        }

        // alarms, messages, images, places
        route("alarmMsg/getAlarmMsgST.do") { r -> val b = r.bike; alarms.filter { it.machineNo == b.machineNo }.maxByOrNull { it.time }?.let { alarmJson(it) } }
        route("alarmMsg/readAlarmMsg.do") { r ->
            val b = r.bike
            (alarms.find { it.msgId == r["msgId"] && it.machineNo == b.machineNo } ?: fail("Unknown alarm")).isRead = true
            null
        }
        route("machineMsg/getMsgTotal.do") { r ->
            val u = r.user
            val since = r.long("readTime") ?: u.readTime
            val nos = bikesOf(u).map { it.machineNo }
            mapOf("total" to messages.count { it.machineNo in nos && it.time > since })
        }
        route("machineMsg/getMsg.do") { r -> val b = r.bike; dayPage(messages.filter { it.machineNo == b.machineNo }, { it.time }, "machineMsgs", r) { messageJson(it) } }
        route("machineMsg/msgRead.do") { r -> r.user.readTime = System.currentTimeMillis(); null }
        route("image/getWheelImage.do") { r -> r.user; seed.wheelImages.map { imageInfo(it) } }
        route("image/getHomeImage.do") { r -> r.user; seed.homeImage?.let { imageInfo(it) } }
        route("image/getImageContent.do") { r -> Base64.getEncoder().encodeToString(images[r.str("imageId")] ?: fail("Unknown image")) }
        route("machineImage/setImage.do") { r -> val b = r.bike; b.imageId = newImage(r.files["profile"] ?: fail("No image")); null }
        route("map/getAdd.do") { r ->
            r.user
            val here = listOf(r.dbl("lat") ?: 0.0, r.dbl("lon") ?: 0.0)
            seed.places.map { it to distanceKm(here, listOf(it.la, it.lo)) }.filter { it.second <= 1.0 }.minByOrNull { it.second }?.first?.name ?: ""
        }
        route("net/getNetList.do") { r -> outlets(r, null) }
        route("net/getByName.do") { r -> outlets(r, r["name"]) }

        // rides
        route("history/queryST.do") { r ->
            val b = r.bike
            val from = r.long("startTimeST") ?: 0L
            val to = r.long("endTimeST") ?: Long.MAX_VALUE
            ridesOf(b.machineNo).sortedBy { it.start }.flatMap { d -> d.points.indices.map { d to it } }
                .filter { (d, i) -> d.stamp(i) in from..to }.map { (d, i) -> pointJson(d, i) }
        }
        route("history/getRideRecordST.do") { r -> val b = r.bike; dayPage(ridesOf(b.machineNo), { it.start }, "rideLogList", r) { rideJson(it) } }
        route("history/getRideMileageST.do") { r -> val b = r.bike; stats(b.machineNo, ridesOf(b.machineNo)) }
        route("history/getRideByDateST.do") { r ->
            val b = r.bike
            val day = dayStart(r.long("dateStamp") ?: System.currentTimeMillis())
            stats(b.machineNo, ridesOf(b.machineNo, day, dayStart(day + 36 * HOUR)))
        }
        route("history/getRideByTimeST.do") { r ->
            val b = r.bike
            val last = dayStart(r.long("dateStamp") ?: System.currentTimeMillis())
            (0 until 7).map {
                val day = dayStart(last - it * 24 * HOUR + 12 * HOUR)
                stats(b.machineNo, ridesOf(b.machineNo, day, dayStart(day + 36 * HOUR)))
            }
        }
        route("mileage/statUserList.do") { r -> val (list, rank) = board(r); mapOf("rank" to rank, "list" to list) }
        route("mileage/findMileage.do") { r -> page(board(r).first, r) }

        // SIM and payments
        route("sim/getSim.do") { r -> bikesOf(r.user).filter { it.simNo != null }.map { simJson(it) } }
        route("simFee/getSimFee.do") { r ->
            val b = r.bike
            seed.simFees.filter { it.feeId in b.simFees }.map { mapOf("accountId" to 2, "feeId" to it.feeId, "money" to it.money, "name" to it.name, "type" to it.type) }
        }
        route("simFee/getSimPay.do") { r -> val u = r.user; payRecords.filter { it.userId == u.userId }.map { payJson(it) } }
        route("userAccountLog/queryPage.do") { r ->
            val u = r.user
            page(payRecords.filter { it.userId == u.userId }.map {
                mapOf("accountId" to 2, "money" to it.money, "operaTime" to it.payTime, "remark" to "SIM ${it.machineNo}", "type" to 0, "userId" to it.userId)
            }, r)
        }
        route("weisim/createOrder_app.do") { r ->
            val u = r.user
            val b = r.bike
            val fee = seed.simFees.find { it.feeId == r.int("feeId") && it.feeId in b.simFees } ?: fail("Unknown package")
            val order = SOrder("${System.currentTimeMillis()}${nextId++}", u.userId, b.machineNo, fee.feeId)
            orders.add(order)
            val nonce = UUID.randomUUID().toString().replace("-", "").take(16)
            val ts = "${System.currentTimeMillis() / 1000}"
            val prepay = "wx${order.orderNo}"
            // The sign is an MD5 of only the nonce, package, prepay id and timestamp, with no
            // merchant key, and the answer carries no appid or partnerid. A real WeChat Pay
            // app-payment sign also covers appid and partnerid and appends the merchant API key,
            // so WeChat would not accept this one.
            mapOf("prepayid" to prepay, "noncestr" to nonce, "time" to ts, "package" to "Sign=WXPay",
                "sign" to md5("noncestr=$nonce&package=Sign=WXPay&prepayid=$prepay&timestamp=$ts"))
        }
    }

    private fun login(r: Req): Any {
        val type = r.int("loginType")
        val byPhone = type == 11 || type == 13
        val account = (if (byPhone) r["phone"] else r["mail"]) ?: fail("Please enter the account")
        val found = if (byPhone) findAccount(account, r["countryCode"], null) else findAccount(null, null, account)
        val u: SUser = when (type) {
            11, 12 -> {
                if (found == null) fail("The account does not exist")
                if (found.password == null) fail("No password is set, sign in with a verification code")
                if (found.password != r["password"]) fail("Wrong password")
                found
            }
            13, 14 -> {
                useCode(account, if (byPhone) 11 else 21, r["authCode"])
                found ?: SUser(userId = nextId++, phone = if (byPhone) account else null, countrycode = if (byPhone) r["countryCode"] else null,
                    mail = if (byPhone) null else account, joinTime = time(System.currentTimeMillis())).also { users.add(it) }
            }
            else -> fail("Unknown login type")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.userId
        return userJson(u, token)
    }

    /** With a token: a code (type 12/22) is needed unless the account has no password yet. Without: account and code. */
    private fun setPassword(r: Req): Any? {
        val password = r["password"]
        if (password == null || password.length !in 6..20) fail("The password must have 6 to 20 characters")
        val code = r["authCode"]
        // The app sends every address it knows; the code went to one of them.
        val account = listOfNotNull(r["phone"], r["mail"]).firstOrNull { codes[it] == code } ?: r["phone"] ?: r["mail"]
        val type = if (account == r["phone"]) 12 else 22
        val u = if (r.token != null) r.user else findAccount(r["phone"], r["code"], r["mail"]) ?: fail("The account does not exist")
        if (account != null && account != u.phone && account != u.mail) fail("The account does not match")
        if (code != null || r.token == null || u.password != null) useCode(account ?: "", type, code)
        u.password = password
        return null
    }

    private fun findAccount(phone: String?, countryCode: String?, mail: String?): SUser? = when {
        phone != null -> users.find { it.phone == phone && (countryCode == null || it.countrycode == countryCode) }
        mail != null -> users.find { it.mail == mail }
        else -> null
    }

    private fun sendCode(account: String, type: Int, u: SUser?): Any? {
        if ((type == 12 || type == 22) && u == null) fail("The account does not exist")
        // Nothing is delivered here: the six-digit code is only stored in codes, with its type in
        // codeTypes, for the caller to read back. A real send-code call would send the code to the
        // phone by text message or to the mail address.
        codes[account] = String.format("%06d", random.nextInt(1_000_000))
        codeTypes[account] = type
        return null
    }

    private fun useCode(account: String, type: Int, code: String?) {
        if (code == null || codes[account] != code || codeTypes[account] != type) fail("Wrong or expired verification code")
        codes.remove(account)
        codeTypes.remove(account)
    }

    private fun bikesOf(u: SUser) = bindings.filter { it.userId == u.userId }.mapNotNull { b -> bikes.find { it.machineId == b.machineId } }

    private fun bikeOf(u: SUser, machineNo: String?): SBike {
        val b = bikes.find { it.machineNo == machineNo } ?: fail("Unknown bike $machineNo")
        binding(u, b)
        return b
    }

    private fun bikeById(u: SUser, machineId: Int) = bikeOf(u, bikes.find { it.machineId == machineId }?.machineNo)

    private fun binding(u: SUser, b: SBike) =
        bindings.find { it.userId == u.userId && it.machineId == b.machineId } ?: fail("The bike ${b.machineNo} is not bound to this account")

    private fun ridesOf(machineNo: String, from: Long = Long.MIN_VALUE, to: Long = Long.MAX_VALUE) =
        rides.filter { it.machineNo == machineNo && it.start >= from && it.start < to }

    private fun newImage(bytes: ByteArray) = "img${nextId++}".also { images[it] = bytes }

    private fun poll(c: SCommand): Any {
        c.polls++
        if (c.result == null && c.polls > pendingPolls) {
            val b = bike(c.machineNo)
            c.result = if (b.online) 1 else -1
            if (b.online) {
                when (c.type) {
                    1 -> { b.lock = true; b.start = false }
                    2 -> b.lock = false
                    3 -> { b.start = true; b.power = true; b.lock = false }
                    4 -> b.start = false
                }
                b.stamp = System.currentTimeMillis()
                messages.add(SMessage(nextId++, b.machineNo, 8, COMMANDS[c.type], "Remote command", b.lat, b.lon, 0, b.stamp))
            }
        }
        return mapOf("success" to (c.result ?: 0),
            "message" to when (c.result) { null -> "Waiting for the bike"; 1 -> "Done"; else -> "The bike is offline" })
    }

    private fun outlets(r: Req, name: String?): Any {
        r.user
        val la = r.dbl("la")
        val lo = r.dbl("lo")
        val max = r["distance"]?.toIntOrNull()
        return seed.outlets.map { o -> o to (if (la != null && lo != null) distanceKm(listOf(la, lo), listOf(o.la, o.lo)) else 0.0) }
            .filter { (o, d) ->
                (max == null || la == null || d * 1000 <= max) &&
                    (name == null || o.name?.contains(name, true) == true || o.area?.contains(name, true) == true)
            }
            .sortedBy { it.second }
            .map { (o, d) ->
                mapOf("accountId" to 2, "area" to o.area, "phone" to o.phone, "name" to o.name, "contactsName" to o.contactsName,
                    "la" to o.la, "lo" to o.lo, "netId" to o.netId, "distance" to round2(d), "url" to o.url, "state" to 1)
            }
    }

    /** Users' mileage (m) on the day of "date" (default today) on the bikes they are master of, most first, and the caller's rank. */
    private fun board(r: Req): Pair<List<Map<String, Any?>>, Int?> {
        val me = r.user
        val day = dayStart(r.long("date") ?: System.currentTimeMillis())
        val rows = users.map { u ->
            u to bindings.filter { it.userId == u.userId && it.isMaster == 1 }
                .flatMap { bd -> ridesOf(bikes.first { it.machineId == bd.machineId }.machineNo, day, dayStart(day + 36 * HOUR)) }
        }.filter { it.second.isNotEmpty() }.sortedByDescending { (_, l) -> l.sumOf { it.km } }
        val list = rows.map { (u, l) ->
            mapOf("countrycode" to u.countrycode, "phone" to u.phone, "mail" to u.mail, "showName" to u.name, "machineNo" to l.first().machineNo,
                "dateStamp" to day, "mile" to round2(l.sumOf { it.km } * 1000), "time" to (l.sumOf { it.end - it.start } / 60_000).toInt(),
                "imageId" to u.userImageId)
        }
        return list to rows.indexOfFirst { it.first === me }.takeIf { it >= 0 }?.plus(1)
    }

    private fun page(list: List<Any?>, r: Req): Map<String, Any?> {
        val n = r.int("pageNO")
        val rows = r.int("rowCount")
        return mapOf("currentPage" to n, "pageSize" to rows, "recordCount" to list.size,
            "data" to list.drop((n - 1).coerceAtLeast(0) * rows).take(rows))
    }

    /** A page of items, newest first, grouped by day as {"daymile": [{"date", key: [...]}]}; recordCount counts items. */
    private fun <T> dayPage(items: List<T>, time: (T) -> Long, key: String, r: Req, json: (T) -> Any): Map<String, Any?> {
        val p = page(items.sortedByDescending(time), r)
        @Suppress("UNCHECKED_CAST")
        val days = (p["data"] as List<T>).groupBy { dayStart(time(it)) }.map { (d, l) -> mapOf("date" to d, key to l.map(json)) }
        return p + ("data" to mapOf("daymile" to days))
    }

    private fun stats(machineNo: String, list: List<SRide>): Map<String, Any?> {
        val ms = list.sumOf { it.end - it.start }
        val km = list.sumOf { it.km }
        return mapOf("machineNo" to machineNo, "mile" to round2(km), "speed" to round2(speed(km, ms)), "rideTime" to hms(ms))
    }

    private fun userJson(u: SUser, token: String?) = mapOf("accountId" to 2, "userId" to "${u.userId}", "phone" to u.phone,
        "countrycode" to u.countrycode, "mail" to u.mail, "name" to u.name, "userImageId" to u.userImageId, "token" to token,
        "joinTime" to u.joinTime, "nameAuth" to false, "money" to 0.0, "depositMoney" to 0.0, "depositState" to 0)

    private fun bindJson(row: SBinding): Map<String, Any?> {
        val b = bikes.first { it.machineId == row.machineId }
        val u = users.first { it.userId == row.userId }
        return mapOf("machineImageId" to b.imageId, "boundId" to row.boundId, "secretMsg" to mapOf("dateStamp" to b.keyDate, "secret" to b.secret),
            "createTime" to row.createTime, "updateTime" to row.createTime, "nickName" to row.nickName, "isMaster" to row.isMaster,
            "machineId" to b.machineId, "machineNo" to b.machineNo, "userId" to u.userId, "ble" to b.ble, "mcode" to b.mcode,
            "phone" to u.account, "machineFunction" to b.functions.map { fn(it) }, "batteryScopes" to scopes(b.scheme))
    }

    private fun stateJson(b: SBike) = mapOf("ble" to b.ble, "machineId" to b.machineId, "machineNO" to b.machineNo,
        "posDt" to time(b.stamp), "posStamp" to b.stamp, "batDt" to time(b.stamp), "batStamp" to b.stamp,
        "lon" to b.lon, "lat" to b.lat, "lonC" to corr(b.lon, LON_C), "latC" to corr(b.lat, LAT_C),
        "soc" to "${b.soc}", "socPercent" to "${b.soc}", "surplusMileage" to "${b.mileage}", "isBorrow" to 0,
        "lock" to b.lock, "start" to b.start, "headlight" to b.headlight, "power" to b.power, "onLine" to b.online,
        "mcode" to b.mcode, "machineFunctions" to b.functions.map { fn(it) })

    private fun alarmJson(a: SAlarm) = mapOf("adress" to a.adress, "lon" to a.lon, "lat" to a.lat, "lonC" to corr(a.lon, LON_C),
        "latC" to corr(a.lat, LAT_C), "isRead" to a.isRead, "machineNo" to a.machineNo, "msgId" to a.msgId, "type" to a.type,
        "createTimeST" to a.time, "createTime" to time(a.time), "message" to a.message)

    private fun messageJson(m: SMessage) = mapOf("remark" to m.remark, "content" to m.content, "lo" to m.lon, "la" to m.lat,
        "loC" to corr(m.lon, LON_C), "laC" to corr(m.lat, LAT_C), "machineMsgId" to m.id, "type" to m.type,
        "timeStamp" to m.time, "machineNo" to m.machineNo, "createTime" to time(m.time))

    private fun rideJson(d: SRide): Map<String, Any?> {
        val s = d.points.first()
        val e = d.points.last()
        return mapOf("sArea" to d.from, "eArea" to d.to, "startTime" to d.start, "endTime" to d.end, "mile" to round2(d.km),
            "speed" to round2(speed(d.km, d.end - d.start)), "machineNo" to d.machineNo, "rideTime" to hms(d.end - d.start),
            "sLa" to s[0], "sLo" to s[1], "eLa" to e[0], "eLo" to e[1])
    }

    private fun pointJson(d: SRide, i: Int): Map<String, Any?> {
        val p = d.points[i]
        val (a, c) = if (i > 0) d.points[i - 1] to p else p to d.points.getOrElse(1) { p }
        val dir = (Math.toDegrees(Math.atan2((c[1] - a[1]) * Math.cos(Math.toRadians(a[0])), c[0] - a[0])) + 360) % 360
        return mapOf("dir" to dir.toInt(), "dt" to time(d.stamp(i)), "exData" to "", "lat" to p[0], "lon" to p[1],
            "latC" to corr(p[0], LAT_C), "lonC" to corr(p[1], LON_C), "machineNO" to d.machineNo, "pointType" to 0,
            "speed" to (if (i > 0) d.segmentKm(i) * 60 else 0.0).roundToInt(), "stamp" to d.stamp(i))
    }

    /** state 0: the SIM has expired or expires within 30 days; 1: normal. */
    private fun simJson(b: SBike) = mapOf("expireTime" to date(b.simExpire), "flow" to "30M", "iccid" to b.iccid,
        "machineNo" to b.machineNo, "simNo" to b.simNo, "state" to if (b.simExpire - System.currentTimeMillis() < 30 * 24 * HOUR) 0 else 1,
        "type" to "1")

    private fun payJson(p: SPayRecord) = mapOf("accountId" to 2, "machineNo" to p.machineNo, "money" to p.money, "orderNo" to p.orderNo,
        "payTime" to p.payTime, "remark" to "SIM", "simNo" to p.simNo, "state" to 1, "updateTime" to p.payTime, "userId" to p.userId)

    private fun scopes(schemeId: Int) = seed.schemes.find { it.schemeId == schemeId }?.scopes?.map {
        mapOf("batteryScopeId" to it.batteryScopeId, "schemeId" to schemeId, "minVoltage" to it.minVoltage, "maxVoltage" to it.maxVoltage,
            "percentLeft" to it.percentLeft, "mileLeft" to it.mileLeft)
    } ?: emptyList()

    private fun imageInfo(id: String) = mapOf("imageIds" to id, "boundTime" to time(now), "accountId" to 2, "type" to 1)

    private fun fn(code: String) = mapOf("name" to code, "fcode" to code)

    private fun xml(path: String): String? = when (path.substringAfterLast('/')) {
        "version_xiaomachuxing.xml" ->
            "<update><v>${version.v}</v><name>${esc(version.name ?: "")}</name><u>${baseUrl}download/app-${version.v}.apk</u><f>${version.f}</f></update>"
        "Explain_xiaomachuxing_v1.xml" -> "<update>" + version.explain.entries.joinToString("") { e ->
            "<language value=\"${esc(e.key)}\">" + e.value.joinToString("") { "<d>${esc(it)}</d>" } + "</language>"
        } + "</update>"
        else -> null
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(t))

    private fun date(t: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(t))

    private fun hms(ms: Long): String {
        val s = ms / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    private fun speed(km: Double, ms: Long) = if (ms > 0) km / (ms / 3_600_000.0) else 0.0

    private fun round2(x: Double) = Math.round(x * 100) / 100.0

    /** The map's corrected coordinates: a fixed shift of the raw ones (0 stays 0, no fix). */
    private fun corr(v: Double, shift: Double) = if (v == 0.0) 0.0 else Math.round((v + shift) * 1e6) / 1e6

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.US_ASCII)).joinToString("") { "%02X".format(it) }

    companion object {
        private const val HOUR = 3_600_000L
        private const val LAT_C = 0.0060
        private const val LON_C = 0.0065
        private val IMAGE_PATHS = setOf("user/getProfiles.do", "machineImage/getImage.do", "image/getImageContent.do")
        private val COMMANDS = mapOf(1 to "Locked", 2 to "Unlocked", 3 to "Started", 4 to "Shut down", 5 to "Bell rang", 7 to "Saddle opened")
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYN28eAAO4AdvqohIbAAAAAElFTkSuQmCC"
    }
}
