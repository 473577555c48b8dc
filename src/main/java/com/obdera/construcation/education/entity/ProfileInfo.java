/*
 * Plain holder for one user's id, phone, email, address, nickname and avatar address, all strings
 * that start null, each with a getter and a setter and no other logic. Unlike the course entities
 * it is not Serializable.
 */
package com.obdera.construcation.education.entity;

/**
 * @描述: 个人信息：头像,昵称，email，phone。
 */
public class ProfileInfo {


    private String userId;
    private String phone;
    private String email;
    private String address;
    private String nickname;
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
