/*
 * Callback that reports the position of a tapped card.
 */
package com.velberio.mapsforcoc.listener;

public interface CardViewClickListener {
    void onCardClicked(int position);
}
