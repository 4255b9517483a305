/*
 * Holds one user entry of a home list; equality and hashing use id alone, so sets and list lookups
 * treat two entries sharing an id as the same even if other fields differ.
 */
package com.quarolix.base.bean.home

data class HomeListBean(
    var id: String,
    var header_version: String,
    var height: Int,
    var weight: Int,
    var user_info: String,
    var nickname: String,
    var age: String,
    var sex: Int,
    var server_level: Int,
    var is_vip: Int,
    var vip_level: Int,
    var constellation: String,
    var goddess_real: Int,
    var is_real: Int,
    var status: Int,
    var work: String,
    var city: String,
    var lat_lon: String,
    var photoNumber: String    = "0",
    var user_type: Int,
    var id_no: String
) {
    override fun equals(other: Any?): Boolean {
        if(other is HomeListBean){
            return (other as HomeListBean).id == id
        }
        // Null or a non-HomeListBean reaches identity comparison and so gives false.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Matches the id-only equals, keeping equal entries in one hash bucket.
        return id.hashCode()
    }

    override fun toString(): String {
        return "HomeListBean(id=$id, header_version=$header_version, height=$height, weight=$weight, user_info=$user_info, nickname=$nickname, age=$age, sex=$sex, server_level=$server_level, is_vip=$is_vip, vip_level=$vip_level, constellation=$constellation, goddess_real=$goddess_real, is_real=$is_real, status=$status, work=$work, city=$city, lat_lon=$lat_lon, photoNumber=$photoNumber, user_type=$user_type, id_no=$id_no)"
    }
}
