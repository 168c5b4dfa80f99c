/*
 * Holds the state of one queued publishing task: the task itself, the Shine parsed from the task's
 * JSON extras, and two integer counters read from the task's variables. A Draft is built from a
 * task, or rebuilt from a Parcel when passed between Android components, with fields written and
 * read in one fixed order.
 */
package com.ixrivel.travel.backstage;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrivel.travel.shine.Shine;

import elmevan.backstage.BackstageTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 压稿信息，变量有这些：
 * shine         压稿信息
 * progress      第几张图
 */
class Draft implements Parcelable {
    
    BackstageTask task;
    Shine         shine;
    
    int           progress;
    int           requestProgress;
    
    /**
     * Throws JSONException if extras is not a JSON object. Integer.parseInt throws
     * NumberFormatException if either variable is null or not a decimal integer; for example "3"
     * yields 3.
     */
    Draft(BackstageTask task) throws JSONException {
        this.task = task;
        shine = new Shine(new JSONObject(task.extras));
        progress = Integer.parseInt(task.variables.get("__progress"));
        requestProgress = Integer.parseInt(task.variables.get("__request_progress"));
    }
    
    // @formatter:off

    // ===========================================================================================
    // Parcelable
    // @formatter:on

    private Draft(Parcel in) {
        // Reads must match the order in writeToParcel exactly (task, shine, progress,
        // requestProgress), or values land in the wrong fields.
        task = in.readParcelable(BackstageTask.class.getClassLoader());
        shine = in.readParcelable(Shine.class.getClassLoader());
        progress = in.readInt();
        requestProgress = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(task, flag);
        dest.writeParcelable(shine, flag);
        dest.writeInt(progress);
        dest.writeInt(requestProgress);
    }
    
    /**
     * Android looks up this static CREATOR field by name to rebuild Draft instances from a Parcel.
     */
    public static final Parcelable.Creator<Draft> CREATOR = new Parcelable.Creator<Draft>() {
        
        @Override
        public Draft createFromParcel(Parcel in) {
            return new Draft(in);
        }
        
        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
        
    };
}
