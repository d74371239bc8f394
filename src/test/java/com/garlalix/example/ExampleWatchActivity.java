package com.garlalix.example;

import com.garlalix.framework.watches.WatchActivity;

/**
 * The example watch face: WatchActivity loads the layout that the manifest names.
 */
public class ExampleWatchActivity extends WatchActivity {
}
