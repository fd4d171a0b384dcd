/*
 * Binds each notification to a row of item_notification_list, showing its message and how long ago
 * it was created. The list is kept by reference as passed in, so changes to it appear only after
 * the adapter is notified.
 */
package co.quavidor.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Notifications;
import co.quavidor.app.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.viewholder> {
    Context context;
    ArrayList<Notifications> notifications;

    public NotificationListAdapter(Context context, ArrayList<Notifications> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    @NonNull
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_notification_list, parent, false);
        return new viewholder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.message.setText(notifications.get(position).getMessage());
try {

    // Parses the created date with the shared format from Constants, then renders it relative to
    // now at minute resolution. For a notification created 5 minutes ago, this gives text such as
    // 5 minutes ago.
    SimpleDateFormat simpleDateFormat = Constants.dateInputFormat;
    Date date = simpleDateFormat.parse(notifications.get(position).getCreatedDate());

    long timeInMilliseconds = date.getTime();
    long now = Calendar.getInstance().getTimeInMillis();

    CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(timeInMilliseconds, now, DateUtils.MINUTE_IN_MILLIS);
    holder.date.setText(""+relativeTime);
}catch (Exception e){
    e.printStackTrace();
    holder.date.setText("");
}


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list held by reference.
        return notifications.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView message, date;

        public viewholder(View itemView) {
            super(itemView);
            message =itemView.findViewById(R.id.message);
            date =itemView.findViewById(R.id.date);

        }
    }
}
