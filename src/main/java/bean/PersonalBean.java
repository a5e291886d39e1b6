/*
 * Carries a result flag, a message and PersonalData, a profile whose fields are all strings,
 * including age, address, avatar and contact number.
 */
package bean;

public class PersonalBean {
    public boolean code;
    public String  msg;
    public PersonalData data;

    public class PersonalData{
        public String address;
        public String address_detail;
        public String age;
        public String avatar;
        public String nickname;
        public String sex;
        public String signature;
        public String store;
        public String tel;
    }
}
