package com.quaravik.app.listener;

/**
 * Click callback that carries only the clicked item's position.
 */
public interface normalClickListener
{
    void onClickListener(int position);
}
