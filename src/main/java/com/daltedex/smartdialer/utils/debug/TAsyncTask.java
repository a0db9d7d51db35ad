package com.daltedex.smartdialer.utils.debug;

import android.os.AsyncTask;

/** The app's AsyncTask: work in the background, its result on the main thread. */
public abstract class TAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
