/*
 * Supplies the home screen's four pager pages by position: pages 0 and 1 are both chat lists that
 * differ only in the isGroup argument (false, then true), page 2 is a status list and page 3 a
 * calls page.
 */
package app.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chats.ChatListFragment;
import app.status.StatusListFragment;
import app.calls.CallsFragment;

public class HomePagerAdapter extends FragmentPagerAdapter
{
    /**
     * Must match the cases in getItem, which handles positions 0 through 3, so a count above 4
     * would reach the throwing default.
     */
    private int count=4;
    public HomePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        ChatListFragment personalChatListFragment = new ChatListFragment();
        Bundle personalBundle = new Bundle();
        personalBundle.putBoolean("isGroup",false);
        personalChatListFragment.setArguments(personalBundle);
        ChatListFragment groupChatListFragment = new ChatListFragment();
        Bundle groupBundle = new Bundle();
        groupBundle.putBoolean("isGroup",true);
        groupChatListFragment.setArguments(groupBundle);


        switch (position)
        {
            case 0:return personalChatListFragment;
            case 1:return groupChatListFragment;
            case 2:return new StatusListFragment();
            case 3:return new CallsFragment();
            default:throw new IllegalStateException("Not implemented Fragment exception");
        }
    }
}
