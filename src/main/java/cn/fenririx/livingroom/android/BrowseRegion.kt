/*
 * A fixed set of regions, each with a Chinese-name key and a latitude and longitude in decimal
 * degrees.
 */
package cn.fenririx.livingroom.android

enum class BrowseRegion(val key: String, val latitude: Double, val longitude: Double) {
    China("中国", 35.8617, 104.1954),
    Beijing("北京", 39.9042, 116.4074),
    Shanghai("上海", 31.2304, 121.4737),
    Hangzhou("杭州", 30.2741, 120.1551),
    Guangzhou("广州", 23.1291, 113.2644),
    Shenzhen("深圳", 22.5431, 114.0579),
    Chengdu("成都", 30.5728, 104.0668),
}
