/*
 * A plain bean holding an id and an account string; each is read and written only through its
 * getter and setter, with no checks on either value.
 */
package cn.rennolor.scyh_account.model.account;

/**
 * The logged-in account, kept as JSON in LibSpCache.
 */
public class AccountModel {
    private String id;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
