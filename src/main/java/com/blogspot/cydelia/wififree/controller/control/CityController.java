/*
 * Translates between two parallel tables of Vietnamese province names, where index i in CITY and
 * in CITY_VIR names the same place, so both arrays must keep the same length and order. getCity
 * and getCityVir look up one array and return the entry at the same index in the other; getIndex
 * gives the position in CITY_VIR.
 */
package com.blogspot.cydelia.wififree.controller.control;

public class CityController {
    public static final String[] CITY = {"Cần Thơ", "Đà Nẵng", "Hải Phòng", "Hà Nội", "Hồ Chí Minh", "An Giang", "Bà Rịa - Vũng Tàu",
            "Bắc Giang", "Bắc Kạn", "Bạc Liêu", "Bắc Ninh", "Bến Tre", "Bình Định", "Bình Dương", "Bình Phước",
            "Bình Thuận", "Cà Mau", "Cao Bằng", "Đắk Lắk", "Đắk Nông", "Điện Biên", "Đồng Nai", "Đồng Tháp",
            "Gia Lai", "Hà Giang", "Hà Nam", "Hà Tĩnh", "Hải Dương", "Hậu Giang", "Hòa Bình", "Hưng Yên",
            "Nha Trang - Khánh Hòa", "Kiên Giang", "Kon Tum", "Lai Châu", "Lâm Đồng", "Lạng Sơn", "Lào Cai", "Long An",
            "Nam Định", "Nghệ An", "Ninh Bình", "Ninh Thuận", "Phú Thọ", "Quảng Bình", "Quảng Nam",
            "Quảng Ngãi", "Quảng Ninh", "Quảng Trị", "Sóc Trăng", "Sơn La", "Tây Ninh", "Thái Bình", "Thái Nguyên", "Thanh Hóa",
            "Thừa Thiên Huế", "Tiền Giang", "Trà Vinh", "Tuyên Quang", "Vĩnh Long", "Vĩnh Phúc", "Yên Bái", "Phú Yên"};

    /**
     * Alternate spellings mixing unaccented and accented forms, some with a Province suffix;
     * lookups need an exact, case-sensitive match.
     */
    public static final String[] CITY_VIR = {"Can Tho", "Da Nang", "Haiphong", "Hanoi", "Ho Chi Minh", "An Giang Province", "Ba Ria - Vung Tau",
            "Bac Giang", "Bắc Kạn Province", "Bac Lieu", "Bac Ninh Province", "Ben Tre", "Binh Dinh Province", "Binh Duong", "Binh Phuoc",
            "Binh Thuan", "Ca Mau", "Cao Bang", "Đắk Lắk Province", "Dak Nong", "Dien Bien", "Dong Nai", "Đồng Tháp Province",
            "Gia Lai Province", "Ha Giang", "Hà Nam Province", "Ha Tinh Province", "Hai Duong", "Hau Giang", "Hoa Binh", "Hung Yen Province",
            "Khanh Hoa Province", "Kien Giang", "Kon Tum Province", "Lai Chau", "Lâm Đồng", "Lang Son Province", "Lao Cai", "Long An Province",
            "Nam Dinh", "Nghe An", "Ninh Bình Province", "Ninh Thuan Province", "Phu Tho Province", "Quang Binh Province", "Quang Nam Province",
            "Quang Ngai", "Quảng Ninh Province", "Quảng Trị Province", "Soc Trang", "Son La", "Tây Ninh Province", "Thai Binh", "Thai Nguyen",
            "Thanh Hoa", "Thua Thien Hue", "Tien Giang", "Tra Vinh", "Tuyên Quang Province", "Vinh Long", "Vinh Phuc Province", "Yen Bai Province", "Phú Yên Province"};

    /**
     * Maps a CITY_VIR name to its CITY entry, for example "Hanoi" at index 3 to "Hà Nội"; an
     * unmatched or null argument is returned unchanged.
     */
    public static String getCity(String cityVir) {
        for (int i = 0; i < CITY_VIR.length; i++) {
            if (CITY_VIR[i].equals(cityVir)) {
                cityVir = CITY[i];
                break;
            }
        }
        return cityVir;
    }

    /**
     * Reverse of getCity, but returns null instead of the argument when nothing matches.
     */
    public static String getCityVir(String city) {
        for (int i = 0; i < CITY.length; i++) {
            if (CITY[i].equals(city)) {
                return CITY_VIR[i];
            }
        }
        return null;
    }

    /**
     * Searches CITY_VIR, not CITY, so getIndex("Hanoi") is 3 while getIndex("Hà Nội") is -1.
     */
    public static int getIndex(String city) {
        for (int i = 0; i < CITY_VIR.length; i++) {
            if (CITY_VIR[i].equals(city)) {
                return i;
            }
        }
        return -1;
    }
}
