package cn.rennolor.scyh_account.model.app;

/**
 * The app's operation settings from the account back end, kept as JSON in LibSpCache.
 */
public class AppOperationModel {
}
