// placeholder local copy of the game script
console.log("jzxxz local main.js");
