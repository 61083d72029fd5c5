package com.ixrano.mStoHRM.objects;

/**
 * One spinner choice: its position, the shown name and the code sent to the server.
 */
public class DropdownList {

    public int id;
    public String name;
    public String code;

    public DropdownList() {
    }

    public DropdownList(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    /**
     * ArrayAdapter shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
