package com.daltedex.smartdialer.contract;

import java.util.List;

/** The server-side list of ids whose messages the user has muted ("banned_all" mutes all). */
public interface IUserBannedContract {

    interface IUserBannedView {
        void onUploadBannedIdResult(boolean isSuccess);

        void onGetBannedId(List<String> ids);
    }

    interface IUserBannedPresenter {
        void getBannedId();

        void uploadBannedId(String id, int banned);

        void unSubscribe();
    }
}
