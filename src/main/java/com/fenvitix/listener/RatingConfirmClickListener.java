package com.fenvitix.listener;

import com.fenvitix.adapter.ChatViewAdapter;
import com.fenvitix.api.customer.INTLCustomerMessage;

/**
 * Called when a rating is confirmed, with the row's view holder, its message and the rating given.
 */
public interface RatingConfirmClickListener {
    void onClick(ChatViewAdapter.ChatStatisViewHolder holder, INTLCustomerMessage message, int rating);
}
