/*
 * Gives each bank constant a fixed integer code and finds a constant from its code. Once all
 * constants exist, a static block fills two lookup maps: one from code to constant and one from
 * constant to code. fromBank reads the first map, while getBank or the public bank field return a
 * constant's code directly. Codes 996 to 999 mark test entries, and real banks run from 1000 to
 * 1084.
 */
package branotia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum BankCode implements Serializable {
   
    // TESTING ONLY 
    TEST_BANK1(999),
    TEST_BANK2(998),
    TEST_BANK3(997),
    TEST_BANK4(996),

    //Banks    
    ABU_DHABI_COMMERCIAL_BANK_LTD(1000),
    AMERICAN_EXPRESS_BANK_LTD(1001),
    ARAB_BANGLADESH_BANK_LIMITED(1002),
    ALLAHABAD_BANK(1003),
    ANDHRA_BANK(1004),
    ANTWERP_DIAMOND_BANK_NV(1005),
    AXIS_BANK_LTD(1006),
    BANK_INTERNASIONAL_INDONESIA(1007),
    BANK_OF_AMERICA_NA(1008),
    BANK_OF_BAHRAIN_AND_KUWAIT_BSC(1009),
    BARCLAYS_BANK_PLC(1010),
    BNP_PARIBAS(1011),
    BANK_OF_CEYLON(1012),
    BHARAT_OVERSEAS_BANK_LTD(1013),
    BANK_OF_BARODA(1014),
    BANK_OF_INDIA(1015),
    BANK_OF_MAHARASHTRA(1016),
    CANARA_BANK(1017),
    CENTRAL_BANK_OF_INDIA(1018),
    CALYON_BANK(1019),
    CITIBANK_NA(1020),
    CHO_HUNG_BANK(1021),
    CHINATRUST_COMMERCIAL_BANK_LTD(1022),
    CENTURION_BANK_OF_PUNJAB_LIMITED(1023),
    CITY_UNION_BANK_LTD(1024),
    COASTAL_LOCAL_AREA_BANK_LTD(1025),
    CORPORATION_BANK(1026),
    CATHOLIC_SYRIAN_BANK_LTD(1027),
    DEUTSCHE_BANK_AG(1028),
    DEVELOPMENT_CREDIT_BANK_LTD(1029),
    DENA_BANK(1030),
    INDUSIND_BANK_LIMITED(1031),
    ICICI_BANK(1032),
    IDBI_BANK_LIMITED(1033),
    INDIAN_BANK(1034),
    INDIAN_OVERSEAS_BANK(1035),
    /**
     * Code 1036 is not assigned to any constant, so fromBank(1036) returns null.
     */
    ING_VYSYA_BANK(1037),
    JP_MORGAN_CHASE_BANK_NATIONAL_ASSOCIATION(1038),
    KRUNG_THAI_BANK_PUBLIC_COMPANY_LIMITED(1039),
    KOTAK_MAHINDRA_BANK_LIMITED(1040),
    KARNATAKA_BANK(1041),
    KARUR_VYSYA_BANK_LIMITED(1042),
    LORD_KRISHNA_BANK_LTD(1043),
    MASHREQBANK_PSC(1044),
    MIZUHO_CORPORATE_BANK_LTD(1045),
    OMAN_INTERNATIONAL_BANK_SAOG(1046),
    ORIENTAL_BANK_OF_COMMERCE(1047),
    PUNJAB_AND_SIND_BANK(1048),
    PUNJAB_NATIONAL_BANK(1049),
    SOCIETE_GENERALE(1050),
    SONALI_BANK(1051),
    STANDARD_CHARTERED_BANK(1052),
    STATE_BANK_OF_MAURITIUS_LTD(1053),
    SBI_COMMERCIAL_AND_INTERNATIONAL_BANK_LTD(1054),
    STATE_BANK_OF_BIKANER_AND_JAIPUR(1055),
    STATE_BANK_OF_HYDERABAD(1056),
    STATE_BANK_OF_INDIA(1057),
    STATE_BANK_OF_INDORE(1058),
    STATE_BANK_OF_MYSORE(1059),
    STATE_BANK_OF_PATIALA(1060),
    STATE_BANK_OF_SAURASHTRA(1061),
    STATE_BANK_OF_TRAVANCORE(1062),
    SYNDICATE_BANK(1063),
    THE_BANK_OF_NOVA_SCOTIA(1064),
    THE_BANK_OF_TOKYO_MITSUBISHI_LTD(1065),
    THE_DEVELOPMENT_BANK_OF_SINGAPORE_LTD_DBS_BANK_LTD(1066),
    THE_HONGKONG_AND_SHANGHAI_BANKING_CORPORATION_LTD(1067),
    TAMILNAD_MERCANTILE_BANK_LTD(1068),
    THE_BANK_OF_RAJASTHAN_LIMITED(1069),
    THE_DHANALAKSHMI_BANK_LIMITED(1070),
    THE_FEDERAL_BANK_LTD(1071),
    THE_HDFC_BANK_LTD(1072),
    THE_JAMMU_AND_KASHMIR_BANK_LTD(1073),
    THE_NAINITAL_BANK_LTD(1074),
    THE_SANGLI_BANK_LTD(1075),
    THE_SOUTH_INDIAN_BANK_LTD(1076),
    THE_RATNAKAR_BANK_LTD(1077),
    THE_ROYAL_BANK_OF_SCOTLAND_NV(1078),
    THE_LAKSHMI_VILAS_BANK_LTD(1079),   
    UCO_BANK(1080),
    UNION_BANK_OF_INDIA(1081),
    UNITED_BANK_OF_INDIA(1082),
    VIJAYA_BANK(1083),
    YES_BANK(1084);
        
    /**
     * Keyed by code. Every code in the list above is distinct, so each put adds a new entry and
     * none replaces another.
     */
    public static final Map<Integer,BankCode> map = new HashMap<Integer,BankCode>();
    /**
     * Holds the same pairs reversed, so mapStr.get(b) equals b.bank for every constant.
     */
    public static final Map<BankCode,Integer> mapStr = new HashMap<BankCode,Integer>();
    static {
        // The maps are filled here rather than in the constructor because enum constants are built
        // before the static fields declared after them are initialized. Inside the constructor,
        // map would still be null.
        for (BankCode b : BankCode.values()) {
            map.put(b.bank, b);
            mapStr.put(b, b.bank);
        }
    }   

    /**
     * The numeric code from each constant's declaration, set once at construction.
     */
    public final int bank;
    
    BankCode( int bank) {
        this.bank = bank;
    }
    
    public int getBank() { 
        return bank;        
    }    
    
    /**
     * Returns null for any code that has no constant, such as 0, 1036 or anything above 1084. The
     * int argument is boxed to an Integer key for the lookup.
     */
    public static BankCode fromBank(int bank) {
        return map.get(bank);
    }

}
