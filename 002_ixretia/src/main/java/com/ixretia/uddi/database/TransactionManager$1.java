package com.ixretia.uddi.database;
