/*
 * Serializable bean for one agreement, with fields named exactly as the server's keys.
 * Implementing Serializable lets a whole Agreement travel in an Intent or Bundle extra.
 * agreement_type tells the kinds of agreement apart.
 */
package com.evsatro.model;

import java.io.Serializable;

/**
 * 协议（免责声明、用户协议、隐私政策），GET_AGREEMENTS 返回
 */
public class Agreement implements Serializable {

    private String agreement_type;
    private String title;
    private String content;

    public String getAgreement_type() {
        return agreement_type;
    }

    public void setAgreement_type(String agreement_type) {
        this.agreement_type = agreement_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
