package com.drabero.client.bean;

/**
 * One channel of the sortable channel grid: its id, shown name, place in the order and whether it is selected.
 */
public class ChannelItem
{
    public int id;
    public String name;
    public int orderId;
    public int selected;

    public ChannelItem(int id, String name, int orderId, int selected)
    {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
