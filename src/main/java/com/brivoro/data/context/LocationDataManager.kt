/*
 * Keeps a process-wide cache of provinces and per-province city lists, and resolves the current
 * Location from that cache. When the cache lacks a province, it fetches from ApiClient's
 * commonsService. Each getLocation overload writes the shared location field and reports the
 * outcome by posting a LocationDataEvent on the default EventBus instead of returning a value. The
 * no-argument overload loads the province list, chains a city request for the matched province,
 * and fills mProvinceList and mCityMap. The other overloads reuse mCityMap and go to the network
 * only on a miss, with results delivered on the main thread.
 */
package com.brivoro.data.context

import android.content.Context

import com.brivoro.data.api.ApiClient
import com.brivoro.data.api.setting.BaseRespone
import com.brivoro.data.api.setting.Code
import com.brivoro.data.base.BrivoroActivity
import com.brivoro.data.data.City
import com.brivoro.data.data.Province
import com.brivoro.data.utils.events.LocationDataEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.apache.commons.lang.StringUtils
import org.greenrobot.eventbus.EventBus

/**
 * Single app-wide instance. init must run before any getLocation call, because every request casts
 * the stored context to BrivoroActivity and the cast throws while it is still null.
 */
class LocationDataManager private constructor() {

    /**
     * Stores the activity in a static companion field, so the last call wins for every later
     * request, and its lifecycle bounds all subsequent network subscriptions.
     */
    fun init(ctx: BrivoroActivity) {
        mContext = ctx
    }

    /**
     * Holds the single construction of the class; instance reads it through lazy, so the object is
     * built on first access.
     */
    private object holder {
        val INSTANCE = LocationDataManager()
    }

    companion object {
        private var mContext: Context? = null

        val instance: LocationDataManager by lazy { holder.INSTANCE }
        /**
         * Exposes the same lazy instance to Java callers under a distinct name.
         */
        @JvmName("instanceOf") fun getInstance() = instance

        /**
         * Current result shared by all overloads; being lateinit, reading it before any overload
         * assigns it throws.
         */
        internal lateinit var location: Location

        /**
         * Filled only by the no-argument getLocation, which clears it on each reload; getProvince
         * searches it.
         */
        internal var mProvinceList: MutableList<Province> = mutableListOf()

        /**
         * Keyed by provinceId; an entry is added only when the key is absent, so the first list
         * fetched for a province stays cached.
         */
        internal var mCityMap: MutableMap<Long, List<City>> = mutableMapOf()

        /**
         * Linear scan that returns null when no entry matches, including before the province list
         * has loaded.
         */
        fun getProvince(provinceId: Long): Province? {
            for (province in mProvinceList) {
                if (province.provinceId == provinceId) {
                    return province
                }
            }
            return null
        }

        /**
         * Uses the first city of the province's list as the city. On a cache hit the event is
         * posted synchronously inside this call; on a miss it is posted after the request
         * completes.
         */
        fun getLocation(province: Province?) {

            var loaded: Boolean = false

            // A null province never matches a key, so that case always goes to the network with a
            // null id.
            for ((k, v) in mCityMap) {

                if (province != null && province.provinceId == k) {
                    val city = v[0]
                    LocationDataManager.location =
                        Location(province, city)
                    EventBus.getDefault().post(
                        LocationDataEvent(
                            LocationDataManager.location,
                            null,
                            v
                        )
                    )
                    loaded = true
                    break
                }
            }

            if (!loaded) {
                ApiClient.instance.commonsService.getCityByProvinceId(province?.provinceId)
                    .compose((mContext as BrivoroActivity).bindToLifecycle<BaseRespone<List<City>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ respone ->
                        if (respone.code == Code.CODE_SUCCESS && respone.data != null) {
                            // A response with a non-success code or null data posts no event at
                            // all, so listeners hear nothing in that case.
                            val city = respone.data!![0]
                            LocationDataManager.location =
                                Location(province, city)

                            var pId = LocationDataManager.location.province?.provinceId
                            // Caches the fetched list only when the province key is new.
                            if (pId != null && !mCityMap.containsKey(pId)) {
                                mCityMap.put(pId, respone.data!!)
                            }

                            EventBus.getDefault().post(
                                LocationDataEvent(
                                    LocationDataManager.location,
                                    null,
                                    respone.data
                                )
                            )

                        }
                    }, {
                        // Request failure posts an event whose location, provinces and cities are
                        // all null.
                        EventBus.getDefault().post(LocationDataEvent(null, null, null))
                    })
            }
        }

        /**
         * Restores a known selection; if either id is missing it falls back to full detection
         * through the no-argument overload.
         */
        fun getLocation(provinceId: Long?, cityId: Long?) {

            if (provinceId == null || cityId == null) {
                getLocation()
                return
            }

            var loaded: Boolean = false

            for ((k, v) in mCityMap) {
                if (provinceId == k) {
                    // The province comes from mProvinceList, so it is null when that list lacks
                    // the id even though a city list is cached.
                    LocationDataManager.location =
                        Location(getProvince(provinceId))

                    for (city in v) {
                        if (cityId == city.cityId) {
                            LocationDataManager.location.city = city
                            break
                        }
                    }

                    // Example: cached list for province 5 holds city 12. Calling with (5, 12) sets
                    // the city and posts a null city list. Calling with (5, 99) leaves the city
                    // null, the comparison fails, and the cached list is posted so the receiver
                    // can choose.
                    if (LocationDataManager.location.city?.provinceId == provinceId) {
                        EventBus.getDefault().post(
                            LocationDataEvent(
                                LocationDataManager.location,
                                null,
                                null
                            )
                        )
                    } else {
                        EventBus.getDefault().post(
                            LocationDataEvent(
                                LocationDataManager.location,
                                null,
                                v
                            )
                        )
                    }
                    loaded = true
                    break
                }
            }

            if (!loaded) {
                ApiClient.instance.commonsService.getCityByProvinceId(provinceId)
                    .compose((mContext as BrivoroActivity).bindToLifecycle<BaseRespone<List<City>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ respone ->
                        if (respone.code == Code.CODE_SUCCESS && respone.data != null) {

                            // Unlike the cached path, this branch posts the fetched list whether
                            // or not cityId matched.
                            LocationDataManager.location =
                                Location(getProvince(provinceId))

                            var pId = LocationDataManager.location.province?.provinceId
                            if (pId != null && !mCityMap.containsKey(pId)) {
                                mCityMap.put(pId, respone.data!!)
                            }

                            for (city in respone.data!!) {
                                if (cityId == city.cityId) {
                                    LocationDataManager.location.city = city
                                    break
                                }
                            }

                            EventBus.getDefault().post(
                                LocationDataEvent(
                                    LocationDataManager.location,
                                    null,
                                    respone.data
                                )
                            )

                        }
                    }, {
                        EventBus.getDefault().post(LocationDataEvent(null, null, null))
                    })
            }
        }

        /**
         * Full detection: chooses the province and city by matching names from
         * UserManager.location against the fetched lists.
         */
        fun getLocation() {
            val tencentLocation = UserManager.location

            // The province request feeds the city request through flatMap, so the city fetch
            // starts only after a province has been chosen.
            ApiClient.instance.commonsService.getProvinceList()
                .compose((mContext as BrivoroActivity).bindToLifecycle<BaseRespone<List<Province>>>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { respone ->
                    mProvinceList.clear()
                    if (respone.code == Code.CODE_SUCCESS && respone.data != null) {
                        mProvinceList.addAll(respone.data!!)
                    }

                    // A fresh Location replaces the old one, so a failed match leaves province and
                    // city null rather than keeping earlier values.
                    location = Location()

                    // Default province when no device location is available
                    val currentProvince =
                        if (null == tencentLocation) "四川" else tencentLocation.province
                    // containsIgnoreCase accepts a fetched name that contains the detected one as
                    // a substring, and the first such entry wins.
                    for (p in mProvinceList) {
                        if (StringUtils.containsIgnoreCase(p.provinceName, currentProvince)) {
                            LocationDataManager.location.province = p
                            break
                        }
                    }
                    // If no province matched, a null id is passed on to the city request.
                    ApiClient.instance.commonsService.getCityByProvinceId(LocationDataManager.location.province?.provinceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }
                .map { respone ->
                    if (respone.code == Code.CODE_SUCCESS && respone.data != null) {
                        val provinceId = LocationDataManager.location.province?.provinceId
                        // This map step returns Unit; the subscriber reads the shared fields
                        // rather than the emitted value.
                        if (!mCityMap.containsKey(provinceId)) {
                            mCityMap.put(provinceId!!, respone.data!!)
                        }
                    }

                    // Default city when no device location is available
                    val currentCity = if (null == tencentLocation) "成都" else tencentLocation.city
                    // Matching runs over the cached list, which may predate this response if the
                    // key was already present.
                    for (c in mCityMap.get(LocationDataManager.location.province?.provinceId)!!) {
                        if (StringUtils.containsIgnoreCase(c.cityName, currentCity)) {
                            LocationDataManager.location.city = c
                            break
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Success sends the province list and the chosen province's city list in a
                        // single event.
                        EventBus.getDefault().post(
                            LocationDataEvent(
                                LocationDataManager.location,
                                mProvinceList,
                                mCityMap.get(LocationDataManager.location.province?.provinceId)
                            )
                        )
                    },
                    { e ->
                        val list: List<City> = ArrayList()
                        // Any error in the chain ends here, including exceptions thrown inside
                        // flatMap or map. It posts the current location and provinces with an
                        // empty city list.
                        EventBus.getDefault().post(
                            LocationDataEvent(
                                LocationDataManager.location,
                                mProvinceList,
                                list
                            )
                        )
                        System.err.println(e.stackTraceToString())
                    }
                )
        }
    }
}
