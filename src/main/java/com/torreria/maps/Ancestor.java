package com.torreria.maps;

import java.io.Serializable;

/** One level of a location's hierarchy, e.g. name "12" with title "Aisle". */
public class Ancestor implements Serializable {
    public String name;
    public String title;
}
